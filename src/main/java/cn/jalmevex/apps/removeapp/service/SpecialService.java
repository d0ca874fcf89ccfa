/*
 * Posts one notification for an ad from the AppConnect list, chosen by a counter kept in the
 * "data" preferences, and stops itself after each start. Tapping the notification opens
 * SpecialActivity with the ad id in the ADID extra. Once the counter reaches 3 the service posts
 * nothing.
 */
package cn.jalmevex.apps.removeapp.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import cn.fengcj.apps.AdInfo;
import cn.fengcj.apps.AppConnect;
import cn.jalmevex.apps.removeapp.SpecialActivity;

import java.util.List;

/**
 * 定时服务：推送一条广告通知，点击后由SpecialActivity下载该广告
 */
public class SpecialService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
		// 获取down_num，默认为0;如果>=3则不再推送
		int down_num = sp.getInt("down_num", 0);
		List<AdInfo> list = AppConnect.getInstance(this).getAdInfoList();

		if (down_num < 3 && list != null && list.size() > 0) {
			// Cycles through the list by the counter: with down_num 1 and two ads, 1 % 2 = 1 picks
			// the second ad.
			AdInfo adInfo = list.get(down_num % list.size());

			Intent adIntent = new Intent(this, SpecialActivity.class);
			adIntent.putExtra("ADID", adInfo.getAdId());
			// Needed because the activity is launched from a notification, outside any existing
			// activity task.
			adIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its ADID is
			// replaced by the newest ad.
			PendingIntent pi = PendingIntent.getActivity(this, 0, adIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			Notification notification = new Notification.Builder(this)
					.setSmallIcon(android.R.drawable.stat_sys_download)
					.setContentTitle(adInfo.getAdName())
					.setContentText(adInfo.getAdText())
					.setContentIntent(pi)
					.setAutoCancel(true)
					.getNotification();
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// The fixed id 0 replaces any earlier ad notification instead of stacking them.
			nm.notify(0, notification);

			// The counter rises once per notification posted, not per download. commit writes
			// synchronously, so the next start sees the new value.
			sp.edit().putInt("down_num", down_num + 1).commit();
		}

		stopSelf();
		// Not sticky, so the system does not recreate the service after killing it; it has already
		// stopped itself anyway.
		return START_NOT_STICKY;
	}

}
