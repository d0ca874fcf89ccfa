package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Umeng analytics and online-config SDK, no network: it records the session and
 * error calls, and gives the online params that a test or a run sets, none by default.
 */
public class MobclickAgent {
	private static final Map<String, String> configParams = new HashMap<String, String>();
	public static final List<String> calls = new ArrayList<String>();

	public static void setConfigParams(String key, String value) {
		configParams.put(key, value);
	}

	/** The online param of that key, empty when unset. */
	public static String getConfigParams(Context context, String key) {
		String value = configParams.get(key);
		return value == null ? "" : value;
	}

	/**
	 * Here the call is only recorded, whereas Umeng's method fetches params from its servers;
	 * setConfigParams is the only source.
	 */
	public static void updateOnlineConfig(Context context) {
		calls.add("updateOnlineConfig");
	}

	public static void onError(Context context) {
		calls.add("onError");
	}

	public static void onPause(Context context) {
		calls.add("onPause");
	}

	public static void onResume(Context context) {
		calls.add("onResume");
	}
}
