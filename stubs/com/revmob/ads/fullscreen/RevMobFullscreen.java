// Stand-in for the RevMob SDK's fullscreen ad: showing it shows nothing.
package com.revmob.ads.fullscreen;

public class RevMobFullscreen {
	public void show() {
	}
}
