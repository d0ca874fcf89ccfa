/*
 * Robolectric tests for the ad push: the repeating alarms scheduled by MainActivity and
 * BootBroadcastReceiver, the intent action that maps to SpecialService, the notification the
 * service posts, and SpecialActivity's download. The "down_num" count in the "data" preferences
 * stops all of them at 3. The AppConnect used here records what it is asked to do (setAdInfoList,
 * downloadedAds), and the assertions read those records back.
 */
package cn.jalmevex.apps.removeapp;

import static org.junit.Assert.assertEquals;
import static cn.jalmevex.apps.removeapp.TestSupport.loadedTab;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;

import cn.fengcj.apps.AdInfo;
import cn.fengcj.apps.AppConnect;
import cn.jalmevex.apps.removeapp.receiver.BootBroadcastReceiver;
import cn.jalmevex.apps.removeapp.service.SpecialService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdPushTest {
	/**
	 * The action carried by the alarms' PendingIntents, which the manifest resolves to
	 * SpecialService.
	 */
	private static final String ACTION = "cn.jalmevex.apps.removeapp.service.SPECIALSERVICE";

	private Application app;
	private AppConnect ads;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Closing first makes getInstance return a new instance, so ads and downloads recorded by
		// an earlier test do not leak in.
		AppConnect.getInstance(app).close();
		ads = AppConnect.getInstance(app);
	}

	private void setDownNum(int downNum) {
		// Uses the same preferences file and key that SpecialService reads; commit makes the value
		// visible at once.
		app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putInt("down_num", downNum).commit();
	}

	private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/**
	 * Expects exactly one alarm, with the given repeat interval in milliseconds, whose saved
	 * intent carries ACTION.
	 */
	private static void assertServiceAlarm(List<ShadowAlarmManager.ScheduledAlarm> alarms, long interval) {
		assertEquals(1, alarms.size());
		assertEquals(interval, alarms.get(0).getIntervalMs());
		assertEquals(ACTION, shadowOf(alarms.get(0).operation).getSavedIntent().getAction());
	}

	@Test
	public void mainActivitySchedulesTenMinuteAlarmUntilThreeDownloads() throws Exception {
		Robolectric.setupActivity(MainActivity.class);
		// 10 * 60 * 1000 = 600000 ms.
		assertServiceAlarm(alarms(), 10 * 60 * 1000);

		setDownNum(3);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Zero alarms also shows that the first activity's alarm was cancelled, not merely left
		// unrenewed, once the count reached 3.
		assertEquals(0, alarms().size());
		// Waits for both list tabs to finish loading before the activity is destroyed.
		loadedTab(controller.get(), 0);
		loadedTab(controller.get(), 1);
		controller.destroy();
		// Destroying the activity closes the SDK, so getInstance then returns a different
		// instance.
		assertTrue("the ad SDK is closed", ads != AppConnect.getInstance(app));
	}

	@Test
	public void bootSchedulesHalfHourAlarmUntilThreeDownloads() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The broadcast is delivered on the main looper, so the looper must run before the alarms
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		// 30 * 60 * 1000 = 1800000 ms.
		assertServiceAlarm(alarms(), 30 * 60 * 1000);

		setDownNum(3);
		new BootBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(0, alarms().size());
	}

	@Test
	public void otherBroadcastSetsNoAlarm() {
		// Only ACTION_BOOT_COMPLETED schedules an alarm; any other action is ignored.
		new BootBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
		assertEquals(0, alarms().size());
	}

	@Test
	public void serviceActionResolvesToSpecialService() {
		// Resolving through the package manager checks the manifest entry rather than the class
		// itself.
		assertEquals(SpecialService.class.getName(),
				app.getPackageManager().resolveService(new Intent(ACTION), 0).serviceInfo.name);
	}

	@Test
	public void serviceNotifiesNextAdUntilThreeDownloads() {
		ads.setAdInfoList(Arrays.asList(new AdInfo("a1", "Ad one", "first", null),
				new AdInfo("a2", "Ad two", "second", null)));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		SharedPreferences data = app.getSharedPreferences("data", Context.MODE_PRIVATE);
		// With two ads and a count of 1, 1 % 2 = 1 selects "a2", and after posting the count is 2.
		setDownNum(1);

		ServiceController<SpecialService> service = Robolectric.buildService(SpecialService.class).create()
				.startCommand(0, 1);
		assertEquals(1, shadowOf(nm).size());
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(SpecialActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("a2", open.getStringExtra("ADID"));
		assertEquals(2, data.getInt("down_num", 0));
		assertTrue(shadowOf(service.get()).isStoppedBySelf());

		// Clears the first notification, so the count of 0 below shows that nothing new was posted
		// at 3.
		nm.cancelAll();
		setDownNum(3);
		Robolectric.buildService(SpecialService.class).create().startCommand(0, 2);
		assertEquals(0, shadowOf(nm).size());
		// At the limit the counter is left unchanged.
		assertEquals(3, data.getInt("down_num", 0));
	}

	@Test
	public void specialActivityDownloadsItsAdAndFinishesOnBack() {
		Intent intent = new Intent(app, SpecialActivity.class).putExtra("ADID", "a7");
		SpecialActivity activity = Robolectric.buildActivity(SpecialActivity.class, intent).setup().get();
		// SpecialActivity asks the SDK to download the ad named by ADID as soon as it is set up.
		assertEquals(Arrays.asList("a7"), ads.downloadedAds);

		// The back key finishes the activity directly.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}
}
