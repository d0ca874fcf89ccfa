/*
 * Shows an empty full-screen layout, asks AppConnect to download the ad whose id arrives in the
 * intent extra "ADID", and then closes itself. It closes on the first touch, on Back, Home or
 * Menu, or after a background thread sleeps one second, which then also cancels every notification
 * this app has posted.
 */
package cn.jalmevex.apps.removeapp;

import android.app.Activity;
import android.app.NotificationManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.fengcj.apps.AppConnect;

/**
 * 下载广告后自动关闭的透明activity
 */
public class SpecialActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FILL_PARENT on both axes makes the layout cover the whole window, so a touch anywhere
		// reaches the listener below.
		LinearLayout.LayoutParams layoutMargin = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		LinearLayout all_LinearLayout = new LinearLayout(this);

		all_LinearLayout.setLayoutParams(layoutMargin);

		// 添加点击事件监听器，点击后关闭当前窗口
		all_LinearLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent e) {
				switch (e.getAction()) {

				case MotionEvent.ACTION_DOWN:
					// Closing happens on the press itself. Returning false leaves the rest of the
					// gesture unconsumed.
					finish();
					break;
				}
				return false;
			}
		});
		// 在线程中实现页面停留1秒后自动消失
		new Thread() {
			public void run() {
				// 使程序暂停1秒钟
				try {
					sleep(1000);
					// This runs on the worker thread whether or not a touch or key has already
					// finished the activity.
					finish();
					// 清空所有通知
					NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					notificationManager.cancelAll();
				} catch (InterruptedException exception) {
					finish();
					exception.printStackTrace();
				}

			}
		}.start();


		setContentView(all_LinearLayout);

		// 获取传入的广告id
		Bundle bundle = this.getIntent().getExtras();
		// The intent must carry an extras bundle holding ADID. getExtras returns null when there
		// are none, and the next call would then throw.
		String ad_id = bundle.getString("ADID");

		// 根据adId下载广告
		AppConnect.getInstance(this).downloadAd(ad_id);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;

		// && binds tighter than ||, so the ACTION_DOWN check applies only to Back. Home and Menu
		// finish on any action that reaches this method.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN || 
				keyCode == KeyEvent.KEYCODE_HOME || 
				keyCode == KeyEvent.KEYCODE_MENU) {
			finish();
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

}
