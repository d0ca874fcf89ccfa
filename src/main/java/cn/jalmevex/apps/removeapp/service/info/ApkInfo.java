/*
 * Mutable holder for the details of one APK file: icon, label, package name, size, file name and
 * path, and version. It contains no logic, and every field stays null or 0 until its setter is
 * called.
 */
package cn.jalmevex.apps.removeapp.service.info;

import android.graphics.drawable.Drawable;

/**
 * APK安装文件信息
 */
public class ApkInfo {
	private Drawable icon;
	private String name;
	private String packageName;
	private long size;
	private String fileName;
	private String filePath;
	private String versionName;
	/**
	 * Held as a String, unlike PackageInfo.versionCode, which is an int, so whoever fills this
	 * field converts the number.
	 */
	private String versionCode;

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}
}
