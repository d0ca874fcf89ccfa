package cn.fengcj.apps;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the fengcj ad SDK, no network: it holds the ads a test or a run hands it (none
 * until then) and records the calls the app makes to it.
 */
public class AppConnect {
	private static AppConnect instance;

	private List<AdInfo> adInfoList = new ArrayList<AdInfo>();
	public final List<String> clickedAds = new ArrayList<String>();
	public final List<String> downloadedAds = new ArrayList<String>();
	public int offersShown;

	public static synchronized AppConnect getInstance(Context context) {
		if (instance == null) {
			instance = new AppConnect();
		}
		return instance;
	}

	public List<AdInfo> getAdInfoList() {
		return adInfoList;
	}

	public void setAdInfoList(List<AdInfo> adInfoList) {
		this.adInfoList = adInfoList;
	}

	public void clickAd(String adId) {
		clickedAds.add(adId);
	}

	public void downloadAd(String adId) {
		downloadedAds.add(adId);
	}

	/** The offer wall: only counted. */
	public void showOffers(Context context) {
		offersShown++;
	}

	/** The banner: one plain view put into the layout. */
	public void showBannerAd(Context context, LinearLayout layout) {
		TextView banner = new TextView(context);
		banner.setText("AD");
		layout.addView(banner);
	}

	/** Closing forgets the shared instance. */
	public void close() {
		instance = null;
	}
}
