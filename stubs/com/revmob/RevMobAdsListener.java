// Stand-in for the RevMob SDK's ad listener: the stand-in ads never call it back.
package com.revmob;

public interface RevMobAdsListener {
}
