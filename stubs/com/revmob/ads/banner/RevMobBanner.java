// Stand-in for the RevMob SDK's banner: an empty frame that shows no ad, and so takes no room.
package com.revmob.ads.banner;

import android.content.Context;
import android.widget.FrameLayout;

public class RevMobBanner extends FrameLayout {
	public RevMobBanner(Context context) {
		super(context);
	}
}
