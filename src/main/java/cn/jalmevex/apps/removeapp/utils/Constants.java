package cn.jalmevex.apps.removeapp.utils;

import android.os.Environment;

/**
 * 常量
 */
public class Constants {

	/**
	 * 系统app卸载前的备份目录，在存储卡上
	 */
	public static final String BACKUP_SYSAPP_PATH = Environment.getExternalStorageDirectory().getPath()
			+ "/RemoveApp/backup";

}
