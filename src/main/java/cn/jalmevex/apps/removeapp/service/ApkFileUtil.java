/*
 * Reads an APK file's name, icon, package, size and version, and puts backed-up system app files
 * back into /system/app. getApkFileInfo uses reflection to run PackageParser and to build an
 * AssetManager-backed Resources over the archive. restore copies files with CommonUtil, while
 * restoreCommand builds one root shell script. Both delete a backup only after it has been put
 * back. installCmd and restoreCommand wrap paths with shellQuote before passing them to the root
 * shell.
 */
package cn.jalmevex.apps.removeapp.service;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import cn.jalmevex.apps.removeapp.service.info.ApkInfo;
import cn.jalmevex.apps.removeapp.utils.CommonUtil;
import cn.jalmevex.apps.removeapp.utils.Constants;
import cn.jalmevex.apps.removeapp.utils.RootUtil;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * APK操作工具类
 * 
 *
 */
@SuppressWarnings("rawtypes")
public class ApkFileUtil {
	private Context mContext;
	/**
	 * Used only to read the archive's version info.
	 */
	private PackageManager pm = null;
	
	public ApkFileUtil(Context context){
		mContext = context;
		pm = context.getPackageManager();
	}
	
    /**
     * 获取APK安装文件信息
     * @param apkPath
     * @return
     */
	public ApkInfo getApkFileInfo(String apkPath){
		File apkFile = new File(apkPath);
		if(!apkFile.exists() || !apkPath.toLowerCase().endsWith(".apk")){
			return null;
		}
		
		String PATH_PackageParser = "android.content.pm.PackageParser";  
        String PATH_AssetManager = "android.content.res.AssetManager";  
        try {  
        	// Builds a PackageParser from a single String argument, then calls parsePackage(File,
        	// String, DisplayMetrics, int) with flags 0. If the platform's signatures differ, the
        	// lookup throws, the catch handles it and null is returned.
        	Class<?> pkgParserCls = Class.forName(PATH_PackageParser);  
            Class[] typeArgs = new Class[1];  
            typeArgs[0] = String.class;
            Constructor<?> pkgParserCt = pkgParserCls.getConstructor(typeArgs);
            Object[] valueArgs = new Object[1];  
            valueArgs[0] = apkPath;
            Object pkgParser = pkgParserCt.newInstance(valueArgs);
            DisplayMetrics metrics = new DisplayMetrics();  
            metrics.setToDefaults();  
            
            typeArgs = new Class[4];  
            typeArgs[0] = File.class;
            typeArgs[1] = String.class;
            typeArgs[2] = DisplayMetrics.class;
            typeArgs[3] = int.class;
            
            Method pkgParser_parsePackageMtd = pkgParserCls.getDeclaredMethod("parsePackage", typeArgs);
            valueArgs = new Object[4];  
            valueArgs[0] = new File(apkPath);
            valueArgs[1] = apkPath;
            valueArgs[2] = metrics;
            valueArgs[3] = 0;  
            Object pkgParserPkg = pkgParser_parsePackageMtd.invoke(pkgParser, valueArgs);
            
            if(pkgParserPkg == null){
            	return null;
            }else{
                Field appInfoFld = pkgParserPkg.getClass().getDeclaredField("applicationInfo");  
            	if(appInfoFld.get(pkgParserPkg) == null)
            		return null;
            	
            	ApplicationInfo info = (ApplicationInfo) appInfoFld.get(pkgParserPkg);
                
                Class<?> assetMagCls = Class.forName(PATH_AssetManager);  
                // A new AssetManager is pointed at the archive and wrapped in a Resources object
                // that uses the app's display metrics and configuration, so the APK's own icon and
                // label resource ids resolve against the APK.
                Object assetMag = assetMagCls.newInstance();  
                Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod("addAssetPath", new Class[] {String.class});
                assetMag_addAssetPathMtd.invoke(assetMag, new Object[] {apkPath});
                Resources res = mContext.getResources();
                typeArgs = new Class[3];  
                typeArgs[0] = assetMag.getClass();  
                typeArgs[1] = res.getDisplayMetrics().getClass();  
                typeArgs[2] = res.getConfiguration().getClass();  
    
                Constructor<Resources> resCt = Resources.class.getConstructor(typeArgs);
                valueArgs = new Object[3];
                valueArgs[0] = assetMag;  
                valueArgs[1] = res.getDisplayMetrics();  
                valueArgs[2] = res.getConfiguration();
                res = resCt.newInstance(valueArgs);
                
                ApkInfo apkInfo = new ApkInfo();
                if (info != null) {
                    if (info.icon != 0) {  
                        Drawable icon = res.getDrawable(info.icon);
                        apkInfo.setIcon(icon);
                    }  
                    
                    if(info.labelRes != 0){  
                        apkInfo.setName((String)res.getText(info.labelRes));
                    }else{
                    	// Without a label resource, the file name minus its last extension is
                    	// used, for example "My.Tool.apk" becomes "My.Tool". The .apk check above
                    	// makes sure a dot is present.
                    	String apkName = apkFile.getName();
                    	apkInfo.setName(apkName.substring(0, apkName.lastIndexOf(".")));
                    }
                    
                    apkInfo.setPackageName(info.packageName);
                    // Size of the archive in bytes.
                    apkInfo.setSize(apkFile.length());
                    
                    apkInfo.setFileName(apkFile.getName());
                    apkInfo.setFilePath(apkPath);
                    
                    /**
                     * 版本号
                     */
                    // The version is read separately. If the archive info is null, both version
                    // fields stay unset. The code is stored as text, e.g. 42 becomes "42".
                    PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
                    if(packageInfo != null){
                        apkInfo.setVersionName(packageInfo.versionName);
                        apkInfo.setVersionCode(String.valueOf(packageInfo.versionCode));
                    }
                } else {
                    return null;
                }
                return apkInfo;
            }
        } catch (Exception e) {  
            e.printStackTrace();  
        } 
		return null;
	}
	
	/**
	 * 恢复APP
	 * @param pkgName
	 */
	public boolean restore(String pkgName){
		String apkFileName = pkgName+".apk";
		String odexFileName = pkgName+".odex";
		File apkFile = new File(Constants.BACKUP_SYSAPP_PATH+"/"+apkFileName);
		File odexFile = new File(Constants.BACKUP_SYSAPP_PATH+"/"+odexFileName);
		if(!apkFile.exists() && !odexFile.exists()){
			return false;
		}
		
		// /system stays read-write only while the copies run.
		RootUtil.mountRW("/system");
		
		if(apkFile.exists()){
			boolean iscopyed = CommonUtil.copyFile(Constants.BACKUP_SYSAPP_PATH+"/"+apkFileName, "/system/app/"+apkFileName);
			if(iscopyed){
				CommonUtil.deleteBackupFileByName(apkFileName);
			}
		}
		if(odexFile.exists()){
			boolean iscopyed = CommonUtil.copyFile(Constants.BACKUP_SYSAPP_PATH+"/"+odexFileName, "/system/app/"+odexFileName);
			if(iscopyed){
				CommonUtil.deleteBackupFileByName(odexFileName);
			}
		}
		
		RootUtil.mountRO("/system");
		return true;
	}
	
	/**
	 * 恢复备份
	 * @param apkFileName
	 * @return
	 */
	public boolean restoreCommand(String apkFileName){
		String odexFileName = apkFileName.substring(0, apkFileName.lastIndexOf("."))+".odex";
		File apkFile = new File(Constants.BACKUP_SYSAPP_PATH+"/"+apkFileName);
		File odexFile = new File(Constants.BACKUP_SYSAPP_PATH+"/"+odexFileName);
		if(!apkFile.exists() && !odexFile.exists()){
			return false;
		}

		// Builds one script that runs touch, chmod 644 and cat > for each backup present, then
		// runs it as a single root command between remounting /system read-write and read-only.
		// Backups are deleted only when the exit status is 0.
		StringBuilder stringbuilder = new StringBuilder();
		if(apkFile.exists()){
			stringbuilder.append(" touch " + shellQuote("/system/app/" + apkFileName)).append('\n');
			stringbuilder.append(" chmod ").append("644").append(" " + shellQuote("/system/app/" + apkFileName)).append('\n');
			stringbuilder.append(" cat " + shellQuote(Constants.BACKUP_SYSAPP_PATH+"/"+apkFileName) + " > " + shellQuote("/system/app/" + apkFileName)).append('\n');
		}
		
		if(odexFile.exists()){
			stringbuilder.append(" touch " + shellQuote("/system/app/" + odexFileName)).append('\n');
			stringbuilder.append(" chmod ").append("644").append(" " + shellQuote("/system/app/" + odexFileName)).append('\n');
			stringbuilder.append(" cat " + shellQuote(Constants.BACKUP_SYSAPP_PATH+"/"+odexFileName) + " > " + shellQuote("/system/app/" + odexFileName)).append('\n');
		}
		String command = stringbuilder.toString();
		RootUtil.mountRW("/system");
		int ret = RootUtil.execRootCmd(command);
		RootUtil.mountRO("/system");
		// The status of the whole script decides; no backup is deleted on a non-zero result.
		if(ret == 0){
			if(apkFile.exists()){
				CommonUtil.deleteBackupFileByName(apkFileName);
			}
			if(odexFile.exists()){
				CommonUtil.deleteBackupFileByName(odexFileName);
			}
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 安装APK
	 * @param apkPath
	 */
	public int installCmd(String apkPath){
		// 路径用单引号括起，防止shell解析其中的特殊字符
		String command = " pm install -r "+shellQuote(apkPath)+" ";
		return RootUtil.execRootCmd(command);
	}
	
	/**
	 * 用单引号括起路径，防止shell解析其中的特殊字符
	 * @param path
	 * @return
	 */
	static String shellQuote(String path){
		return "'" + path.replace("'", "'\\''") + "'";
	}
	
}
