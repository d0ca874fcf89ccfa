/*
 * Small helpers for list layout, file copying and the system-app backup directory.
 */
package cn.jalmevex.apps.removeapp.utils;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 公共工具类
 */
public class CommonUtil {

	/**
	 * 给列表加一个空白底部，使最后一行不被列表下方的内容挡住
	 * @param context
	 * @param listView
	 */
	public static void addFooterView(Context context, ListView listView) {
		View footer = new View(context);
		// Converts 50 dp to pixels, e.g. 100 px at density 2.0.
		int height = (int) (50 * context.getResources().getDisplayMetrics().density);
		footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, height));
		// Passed as not selectable, so taps on the spacer produce no item click. With the footer
		// added, ListView serves rows through a HeaderViewListAdapter, which the tests unwrap.
		listView.addFooterView(footer, null, false);
	}

	/**
	 * 复制文件
	 * @param from
	 * @param to
	 * @return 复制成功返回true
	 */
	public static boolean copyFile(String from, String to) {
		try {
			InputStream in = new FileInputStream(from);
			try {
				OutputStream out = new FileOutputStream(to);
				try {
					// Copies in 8 KB chunks. The nested finally blocks close the output and then
					// the input even when a read or write throws. Any IOException, including a
					// failed open, yields false.
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 删除备份目录中的文件
	 * @param name
	 */
	public static void deleteBackupFileByName(String name) {
		// The name is relative to the backup directory, e.g. com.example.sys.apk as written by
		// AppMgrService.deleteSystemAppRoot.
		new File(Constants.BACKUP_SYSAPP_PATH, name).delete();
	}

}
