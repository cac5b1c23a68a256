/*
 * Holds the string constants shared by the ad-network code: shared-preference file and key names,
 * the two network names and app IDs, the ad type codes that the network services compare against
 * their type argument, and two position codes.
 */
package com.zalvoza.SleepAnalyzer.AddNetworks;

public class ConstantCodes {

	public static String APPLICATION_PREFRENCE_ADD_NAME_KEY = "BannerAddName";
	public static String APPLICATION_SHAREDPREFRENCE = "SlEEPPREFERENCES";
	public static String APPLICATIONID = "AppID";
	//Name string to store the active network key value in the Preferences
	public static String ADDNETWORK_NAME = "AdNetName";
	public static String ADNETWORK_TYPE = "AdNetType";
	public static String ADNETWORK_POS = "AdNetPos";
	public static String ADMOB_APPID = "YOUR_ADMOB_AD_UNIT_ID";
	public static String RAVEMOB_APPID = "YOUR_REVMOB_APP_ID";
	public static String ADMOB_NETWORK = "Admob";
	public static String RAVEMOB_NETWORK = "ravemob";
	/**
	 * The four type codes are matched with case-sensitive equals in the network services, so
	 * callers must pass exactly these strings.
	 */
	public static String BANNER_TYPE_KEYCODE = "Banner";
	public static String FULLSCREEN_TYPE_KEYCODE = "FullScreen";
	public static String LINK_TYPE_KEYCODE = "Link";
	public static String POPUP_TYPE_KEYCODE = "Popup";
	public static String TOP_POS = "Top";
	public static String BOTTOM_POS = "bottom";
	
}
