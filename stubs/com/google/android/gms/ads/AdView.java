// Stand-in for the AdMob SDK's banner view: an empty frame that loads and shows no ad, and so takes no room.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	/**
	 * Loads with no ad size or unit ID set, where AdMob's view throws.
	 */
	public void loadAd(AdRequest adRequest) {
	}
}
