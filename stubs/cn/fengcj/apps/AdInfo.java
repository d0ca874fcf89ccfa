package cn.fengcj.apps;

import android.graphics.Bitmap;

/**
 * Stand-in for the fengcj ad SDK's ad: id, name, text and icon.
 */
public class AdInfo {
	private String adId;
	private String adName;
	private String adText;
	private Bitmap adIcon;

	public AdInfo(String adId, String adName, String adText, Bitmap adIcon) {
		this.adId = adId;
		this.adName = adName;
		this.adText = adText;
		this.adIcon = adIcon;
	}

	public String getAdId() {
		return adId;
	}

	public String getAdName() {
		return adName;
	}

	public String getAdText() {
		return adText;
	}

	public Bitmap getAdIcon() {
		return adIcon;
	}
}
