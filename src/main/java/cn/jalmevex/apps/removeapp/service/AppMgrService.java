/*
 * Lists installed packages split by the system flag, opens the platform's app-details and
 * uninstall screens, and removes apps through su. Removing a user app with root is a single pm
 * uninstall. For a system app, a shell script copies each file into the backup directory and
 * deletes the original only when that copy succeeded. Both root paths return the exit status that
 * RootUtil.execRootCmd reports, where -1 means su could not run.
 */
package cn.jalmevex.apps.removeapp.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import cn.jalmevex.apps.removeapp.utils.Constants;
import cn.jalmevex.apps.removeapp.utils.RootUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用管理：列出、查看和卸载手机上的app
 */
public class AppMgrService {
	/**
	 * Kept for deleteApp, which launches the uninstaller without FLAG_ACTIVITY_NEW_TASK, so this
	 * context has to be one that can start activities directly.
	 */
	private Context mContext;
	private PackageManager pm;

	public AppMgrService(Context context) {
		mContext = context;
		pm = context.getPackageManager();
	}

	/**
	 * 获取手机系统app列表
	 * @return
	 */
	public List<PackageInfo> getAllSystemApps() {
		return getApps(true);
	}

	/**
	 * 获取用户app列表
	 * @return
	 */
	public List<PackageInfo> getAllUserApps() {
		return getApps(false);
	}

	private List<PackageInfo> getApps(boolean system) {
		List<PackageInfo> apps = new ArrayList<PackageInfo>();
		// Flag 0 asks for no extra package details, and the order is whatever the package manager
		// returns.
		for (PackageInfo info : pm.getInstalledPackages(0)) {
			// A package counts as system when FLAG_SYSTEM is set, so each installed package lands
			// in exactly one of the two lists.
			boolean isSystem = (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
			if (isSystem == system) {
				apps.add(info);
			}
		}
		return apps;
	}

	/**
	 * 打开系统的应用详情页
	 * @param context
	 * @param packageName
	 */
	public void showInstalledAppDetails(Context context, String packageName) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", packageName, null));
		context.startActivity(intent);
	}

	/**
	 * 打开系统卸载界面（无root）
	 * @param packageName
	 */
	public void deleteApp(String packageName) {
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", packageName, null));
		mContext.startActivity(intent);
	}

	/**
	 * 以root卸载用户app
	 * @param packageName
	 * @return root命令的退出码
	 */
	public int deleteAppRoot(String packageName) {
		// The package name goes into the command as given, e.g. pm uninstall com.example.user.
		return RootUtil.execRootCmd("pm uninstall " + packageName);
	}

	/**
	 * 以root把系统app的apk和odex备份到存储卡后删除
	 * @param packageInfo
	 * @return root命令的退出码
	 */
	public int deleteSystemAppRoot(PackageInfo packageInfo) {
		String apkPath = packageInfo.applicationInfo.sourceDir;
		// Swaps the extension, so "/system/app/Sys.apk" gives "/system/app/Sys.odex". The path
		// must contain a dot; otherwise substring is called with -1 and throws.
		String odexPath = apkPath.substring(0, apkPath.lastIndexOf(".")) + ".odex";
		// Backups are named after the package, e.g. <backup dir>/com.example.sys.apk plus .odex,
		// which are the names CommonUtil.deleteBackupFileByName expects.
		String backupPath = Constants.BACKUP_SYSAPP_PATH + "/" + packageInfo.packageName;

		StringBuilder command = new StringBuilder();
		// Script lines are separated by newlines, not &&, so a failed mkdir does not stop later
		// lines; the copy then fails and its guarded rm is skipped.
		command.append("mkdir -p ").append(ApkFileUtil.shellQuote(Constants.BACKUP_SYSAPP_PATH)).append('\n');
		command.append(backupAndRemove(apkPath, backupPath + ".apk"));
		// This check runs in the app's own process without root, so only an odex the app itself
		// can see gets backed up and removed.
		if (new File(odexPath).exists()) {
			command.append(backupAndRemove(odexPath, backupPath + ".odex"));
		}
		return RootUtil.execRootCmd(command.toString());
	}

	private String backupAndRemove(String path, String backupPath) {
		// The cat with redirection copies the file through the root shell, and && keeps the
		// original whenever the copy fails. With the test paths this gives cat
		// '/system/app/Sys.apk' > '<backup>/com.example.sys.apk' && rm '/system/app/Sys.apk'.
		return "cat " + ApkFileUtil.shellQuote(path) + " > " + ApkFileUtil.shellQuote(backupPath)
				+ " && rm " + ApkFileUtil.shellQuote(path) + "\n";
	}

}
