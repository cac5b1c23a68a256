/*
 * Starts a RevMob session with the app ID from ConstantCodes, then picks one ad format by
 * comparing the type string with the type codes. A banner is added to the given view group, a
 * fullscreen or popup ad is shown at once, and a link type becomes a button in the view group that
 * opens the ad link when tapped. Any other type string starts the session but shows nothing, and a
 * null type string throws because equals is called on it.
 */
package com.zalvoza.SleepAnalyzer.AddNetworks;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.revmob.RevMob;
import com.revmob.RevMobAdsListener;
import com.revmob.ads.banner.RevMobBanner;
import com.revmob.ads.fullscreen.RevMobFullscreen;
import com.revmob.ads.link.RevMobLink;
import com.revmob.ads.popup.RevMobPopup;

public class RaveMobNetworkService {
	
	/**
	 * Replaced on every call, so it always refers to the session from the latest call.
	 */
	private RevMob revmob = null;
	
	public void addRaveMobNetwork(final Activity cntx,final ViewGroup vg, final String raveMobAppType){
		revmob = RevMob.start(cntx, ConstantCodes.RAVEMOB_APPID);
	
		// Logs when an ad arrives and shows a toast on dismissal; the banner, fullscreen and first
		// popup branches pass no listener, so they get none of these callbacks.
		RevMobAdsListener listener = new RevMobAdsListener()
		{
		  public void onRevMobAdReceived() {
		    Log.i("[RevMob]", "onAdReceived");
		  }
		  
		  public void onRevMobAdNotReceived(String message) {
		  }
		  
		  public void onRevMobAdDisplayed() {
		  }
		  
		  public void onRevMobAdDismiss() {
		    Toast.makeText(cntx, "Dismissed ", Toast.LENGTH_LONG).show();
		  }
		  
		  public void onRevMobAdClicked() {
		  }
		};
		if(raveMobAppType.equals(ConstantCodes.BANNER_TYPE_KEYCODE)){
			RevMobBanner banner = revmob.createBanner(cntx);
			vg.addView(banner);
			
		}
		else if(raveMobAppType.equals(ConstantCodes.FULLSCREEN_TYPE_KEYCODE)){
			
			RevMobFullscreen fullscreen = revmob.createFullscreen(cntx, null);
			fullscreen.show();
			
		}
		else if(raveMobAppType.equals(ConstantCodes.POPUP_TYPE_KEYCODE)){
			
			RevMobPopup popupscreen = revmob.createPopup(cntx, null);			
			popupscreen.show();
			
		}
		else if(raveMobAppType.equals(ConstantCodes.LINK_TYPE_KEYCODE)){
			
			// Declared final so the click listener below can capture it; each tap calls open on
			// the same link object.
			final RevMobLink link = revmob.createAdLink(cntx, listener);
			
			Button  buttonMoreGames = new Button(cntx);
			// TextView setHeight and setWidth take pixels, so the button is 50 by 20 pixels
			// whatever the screen density.
			buttonMoreGames.setHeight(20);
			buttonMoreGames.setWidth(50);
			buttonMoreGames.setText("More Add");
			vg.addView(buttonMoreGames);
			
			buttonMoreGames.setOnClickListener(new View.OnClickListener() {
				 
                @Override
                public void onClick(View v) {
                     link.open();
                }
           });
			
		}
		else if(raveMobAppType.equals(ConstantCodes.POPUP_TYPE_KEYCODE)){
			
			RevMobPopup popup = revmob.createPopup(cntx, listener);
			popup.show();
		}
		
		
	}
}
