// Stand-in for the RevMob SDK's session: the ad service is not rebuilt, so its ads show nothing.
package com.revmob;

import android.app.Activity;

import com.revmob.ads.banner.RevMobBanner;
import com.revmob.ads.fullscreen.RevMobFullscreen;
import com.revmob.ads.link.RevMobLink;
import com.revmob.ads.popup.RevMobPopup;

public class RevMob {
	public static RevMob start(Activity activity, String appId) {
		return new RevMob();
	}

	public RevMobBanner createBanner(Activity activity) {
		return new RevMobBanner(activity);
	}

	public RevMobFullscreen createFullscreen(Activity activity, RevMobAdsListener listener) {
		return new RevMobFullscreen();
	}

	public RevMobPopup createPopup(Activity activity, RevMobAdsListener listener) {
		return new RevMobPopup();
	}

	public RevMobLink createAdLink(Activity activity, RevMobAdsListener listener) {
		return new RevMobLink();
	}
}
