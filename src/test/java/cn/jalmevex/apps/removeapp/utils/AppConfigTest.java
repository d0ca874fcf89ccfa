/*
 * Tests AppConfig's online-param lookups, which go through MobclickAgent's getConfigParams, and
 * the order in which MainActivity makes its session calls. The params and the call list are
 * static, so tearDown sets both ad params to null, which getConfigParams reads back as empty, as
 * if never set.
 */
package cn.jalmevex.apps.removeapp.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import cn.jalmevex.apps.removeapp.MainActivity;
import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		MobclickAgent.setConfigParams("adwall", null);
		MobclickAgent.setConfigParams("adwall_more", null);
	}

	@Test
	public void mainActivityHandsSessionCallsOn() {
		// The call list is shared by every test, so it is cleared before the activity starts.
		MobclickAgent.calls.clear();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// setup runs create, start and resume, giving three calls; pausing then adds onPause as
		// the fourth, at index 3.
		assertEquals(Arrays.asList("updateOnlineConfig", "onError", "onResume"), MobclickAgent.calls);
		controller.pause();
		assertEquals("onPause", MobclickAgent.calls.get(3));
	}

	@Test
	public void configParamFallsBackToDefaultWhenEmpty() {
		// An unset param reads back as empty, so the default "1" comes back; a set "0" is returned
		// as is.
		assertEquals("1", AppConfig.getConfigParams(context, "adwall_more", "1"));
		MobclickAgent.setConfigParams("adwall_more", "0");
		assertEquals("0", AppConfig.getConfigParams(context, "adwall_more", "1"));
	}

	@Test
	public void adWallFlagFallsBackWithoutParamChannelOrValidJson() {
		String channel = AdConfig.getChannel(context, "UMENG_CHANNEL");
		assertEquals("0", AppConfig.getAdWallJsonParam(context, channel, "0"));
		// The adwall param is a JSON object keyed by channel: this channel's 1 gives "1", while a
		// missing key or text that is not JSON falls back to the default.
		MobclickAgent.setConfigParams("adwall", "{\"" + channel + "\":1}");
		assertEquals("1", AppConfig.getAdWallJsonParam(context, channel, "0"));
		assertEquals("0", AppConfig.getAdWallJsonParam(context, "unknown", "0"));
		MobclickAgent.setConfigParams("adwall", "not json");
		assertEquals("0", AppConfig.getAdWallJsonParam(context, channel, "0"));
	}
}
