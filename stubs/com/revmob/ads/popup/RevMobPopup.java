// Stand-in for the RevMob SDK's popup ad: showing it shows nothing.
package com.revmob.ads.popup;

public class RevMobPopup {
	public void show() {
	}
}
