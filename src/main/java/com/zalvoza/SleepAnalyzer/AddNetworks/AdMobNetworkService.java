package com.zalvoza.SleepAnalyzer.AddNetworks;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdMobNetworkService{
	private AdView adView = null;
	InterstitialAd interstitial ;
	
	
	/**
	 * Only the banner type does anything. Any other type adds no view, and a null type throws on
	 * equals. Each banner call replaces the stored adView.
	 */
	public void addAdMobNetwork(final Activity cntx,final ViewGroup vg,final String adMobAppId, final String adMobAppType){
			 		
			// Create an ad.
			 if(adMobAppType.equals(ConstantCodes.BANNER_TYPE_KEYCODE)){
			    adView = new AdView(cntx);
			    adView.setAdSize(AdSize.BANNER);
			    adView.setAdUnitId(adMobAppId);
			    
			    // Create an ad request. Check logcat output for the hashed device ID to
			    // get test ads on a physical device.
			    AdRequest adRequest = new AdRequest.Builder()
			        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
			        .addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE")
			        .build();

			    // Start loading the ad in the background.
			    adView.loadAd(adRequest);			    
			    // The view is attached after loading starts, so the ad may appear in vg later,
			    // once the request finishes.
			    vg.addView(adView);
			 }
	}
}
