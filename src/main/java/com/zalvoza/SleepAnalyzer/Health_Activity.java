/*
 * Shows the health tips page from a bundled HTML file in a WebView. When the screen is created it
 * first displays a RevMob full-screen ad, then places a banner ad in the adLayout container. The
 * banner network comes from a stored preference and is AdMob when no preference is set.
 */
package com.zalvoza.SleepAnalyzer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.zalvoza.SleepAnalyzer.AddNetworks.AdMobNetworkService;
import com.zalvoza.SleepAnalyzer.AddNetworks.ConstantCodes;
import com.zalvoza.SleepAnalyzer.AddNetworks.RaveMobNetworkService;
import com.google.analytics.tracking.android.EasyTracker;
import com.revmob.RevMob;
import com.revmob.ads.fullscreen.RevMobFullscreen;

public class Health_Activity extends Activity {

	WebView wvHealth;

	/**
	 * Created and shown once per onCreate, so it appears again whenever the activity is recreated.
	 */
	private RevMobFullscreen fullscreen; 
	private AdMobNetworkService admobService=null;
    /**
     * Only the banner network chosen in setAddvertiseBanner is created; the other reference stays
     * null.
     */
    private RaveMobNetworkService raveMobService=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helth_tips);
		
		// Starts RevMob with the app id and builds the full-screen ad with a null listener, so the
		// ad shows with no callbacks into this screen.
		fullscreen = RevMob.start(Health_Activity.this, ConstantCodes.RAVEMOB_APPID).createFullscreen(Health_Activity.this, null);
		fullscreen.show();
		
	LinearLayout layout = (LinearLayout) findViewById(R.id.adLayout);
		
		setAddvertiseBanner(layout);
		wvHealth = (WebView) findViewById(R.id.webViewHealth);
		wvHealth.getSettings().setJavaScriptEnabled(true);
		wvHealth.loadUrl("file:///android_asset/indexHelp.html");

	}
	// Start of Google Analytics methods
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	} // onStop

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	} // onStart
	// End of Google Analytics methods
	
	private void setAddvertiseBanner(LinearLayout bannerTypeAddlayout) {
		SharedPreferences sharedpreferences = getSharedPreferences(ConstantCodes.APPLICATION_SHAREDPREFRENCE, Context.MODE_PRIVATE);

		// When the key is present, its stored name picks the network; the "admob" default applies
		// only if getString finds no string value for it.
		if (sharedpreferences.contains(ConstantCodes.APPLICATION_PREFRENCE_ADD_NAME_KEY)) {
			String addName = sharedpreferences.getString(ConstantCodes.APPLICATION_PREFRENCE_ADD_NAME_KEY, "admob");

			// Trims the name and ignores case, so " AdMob " matches; a name other than admob or
			// revmob adds no banner at all.
			if (addName.trim().equalsIgnoreCase("admob")) {
				admobService = new AdMobNetworkService();
				admobService.addAdMobNetwork(Health_Activity.this, bannerTypeAddlayout,ConstantCodes.ADMOB_APPID, ConstantCodes.BANNER_TYPE_KEYCODE);
			} else if (addName.trim().equalsIgnoreCase("revmob")) {
				raveMobService = new RaveMobNetworkService();
				raveMobService.addRaveMobNetwork(Health_Activity.this, bannerTypeAddlayout, ConstantCodes.BANNER_TYPE_KEYCODE);
			} 
					
		} else {
			// With no stored choice, AdMob is the default banner network.
			admobService = new AdMobNetworkService();
			admobService.addAdMobNetwork(Health_Activity.this, bannerTypeAddlayout,ConstantCodes.ADMOB_APPID, ConstantCodes.BANNER_TYPE_KEYCODE);
		}

	}

}
