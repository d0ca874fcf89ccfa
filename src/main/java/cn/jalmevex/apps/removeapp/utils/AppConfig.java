/*
 * Wraps the analytics SDK's online parameters and its session calls. getConfigParams falls back on
 * the default for null or empty values. getAdWallJsonParam treats the "adwall" parameter as a JSON
 * object that maps channel names to flags.
 */
package cn.jalmevex.apps.removeapp.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计和在线参数
 */
public class AppConfig {

	/**
	 * 获取在线参数，为空时返回默认值
	 * @param context
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public static String getConfigParams(Context context, String key, String defaultValue) {
		String value = MobclickAgent.getConfigParams(context, key);
		if (value == null || value.length() == 0) {
			return defaultValue;
		}
		return value;
	}

	/**
	 * 在线参数adwall是渠道到开关的JSON，返回该渠道的开关
	 * @param context
	 * @param channel
	 * @param defaultValue 参数、渠道或JSON缺失时返回
	 * @return
	 */
	public static String getAdWallJsonParam(Context context, String channel, String defaultValue) {
		try {
			// With {"official":"1","other":"0"}, channel "other" gives "0" and an unlisted channel
			// gives defaultValue. Text that is not a JSON object raises JSONException and also
			// gives defaultValue.
			JSONObject adWall = new JSONObject(MobclickAgent.getConfigParams(context, "adwall"));
			return adWall.optString(channel, defaultValue);
		} catch (JSONException e) {
			return defaultValue;
		}
	}

	public static void updateOnlineConfig(Context context) {
		MobclickAgent.updateOnlineConfig(context);
	}

	public static void onError(Context context) {
		MobclickAgent.onError(context);
	}

	public static void onPause(Context context) {
		MobclickAgent.onPause(context);
	}

	public static void onResume(Context context) {
		MobclickAgent.onResume(context);
	}

}
