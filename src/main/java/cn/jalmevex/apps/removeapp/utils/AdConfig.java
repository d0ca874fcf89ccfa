/*
 * Static helpers that read manifest meta-data and route banner, offer-wall and shutdown calls to
 * the AppConnect SDK. No method holds an instance; each fetches it through AppConnect.getInstance.
 * As a result, after destroy closes the SDK, the next call gets a fresh instance.
 */
package cn.jalmevex.apps.removeapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.fengcj.apps.AppConnect;

/**
 * 广告配置
 */
public class AdConfig {

	/**
	 * 获取manifest中meta-data的值，如渠道UMENG_CHANNEL
	 * @param context
	 * @param key
	 * @return 没有时返回null
	 */
	public static String getChannel(Context context, String key) {
		try {
			// GET_META_DATA is required for metaData to be filled. Even then it is null when the
			// manifest declares no meta-data, and getString returns null for an absent key.
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			return appInfo.metaData == null ? null : appInfo.metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * 初始化广告
	 * @param activity
	 */
	public static void initAd(Activity activity) {
		// Called only for its side effect of creating the SDK instance; the returned object is not
		// kept.
		AppConnect.getInstance(activity);
	}

	/**
	 * 头部推荐按钮打开积分墙
	 * @param activity
	 * @param button
	 */
	public static void showRecommendApp(final Activity activity, Button button) {
		// Tapping the button shows the same offer wall as showOfferWall, using the captured
		// activity as the context.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOfferWall(activity);
			}
		});
	}

	/**
	 * 打开积分墙
	 * @param context
	 */
	public static void showOfferWall(Context context) {
		AppConnect.getInstance(context).showOffers(context);
	}

	/**
	 * 在layout中显示广告条
	 * @param activity
	 * @param layout
	 */
	public static void showAdBar(Activity activity, LinearLayout layout) {
		AppConnect.getInstance(activity).showBannerAd(activity, layout);
	}

	/**
	 * 关闭广告
	 * @param activity
	 */
	public static void destroy(Activity activity) {
		AppConnect.getInstance(activity).close();
	}

}
