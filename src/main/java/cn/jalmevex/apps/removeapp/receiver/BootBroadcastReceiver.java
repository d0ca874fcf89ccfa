/*
 * On boot, sets a repeating wall-clock alarm that starts a service through an action-string intent
 * every half hour. It then cancels that alarm straight away if the stored counter down_num in the
 * "data" preferences is 3 or more. It also offers a static check of the keyguard state.
 */
package cn.jalmevex.apps.removeapp.receiver;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class BootBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Intent i = new Intent("cn.jalmevex.apps.removeapp.service.SPECIALSERVICE");  
			// Uses request code 0 and flags 0. cancel matches a PendingIntent built from the same
			// intent, so it can remove the alarm set just above.
			PendingIntent pi = PendingIntent.getService(context, 0, i, 0);  
			// RTC follows wall-clock time and does not wake the device.
			int type = AlarmManager.RTC; 
			// Every 30 minutes. The first run is one interval after boot, then every interval after
			// that.
			long intervalmillis = AlarmManager.INTERVAL_HALF_HOUR;
			long triggerAtTime = System.currentTimeMillis() + intervalmillis; 
			
			alarmManager.setRepeating(type, triggerAtTime, intervalmillis, pi);
			
			SharedPreferences shareData = context.getSharedPreferences("data", Context.MODE_PRIVATE);
			int down_num = shareData.getInt("down_num", 0);
			// A missing key reads as 0. For example, a count of 2 keeps the alarm and a count of 3
			// cancels it right after it is set.
			if(down_num >= 3){
				alarmManager.cancel(pi);
			}
		}
	}
	
	/**
	 * 键盘锁未显示时返回true
	 * @param c
	 * @return
	 */
	public static final boolean isScreenLocked(Context c){
		KeyguardManager mKeyguardManager = (KeyguardManager) c.getSystemService(Context.KEYGUARD_SERVICE);
		return !mKeyguardManager.inKeyguardRestrictedInputMode();
	}

}
