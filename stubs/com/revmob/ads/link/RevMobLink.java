// Stand-in for the RevMob SDK's ad link: opening it opens nothing.
package com.revmob.ads.link;

public class RevMobLink {
	public void open() {
	}
}
