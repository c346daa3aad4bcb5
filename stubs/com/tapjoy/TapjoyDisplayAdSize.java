/*
 * Stand-in for the Tapjoy SDK (com.tapjoy, which can't be had here): the banner sizes, as "WIDTHxHEIGHT".
 */
package com.tapjoy;

public class TapjoyDisplayAdSize {
	public static final String TJC_AD_BANNERSIZE_320X50 = "320x50";
	public static final String TJC_AD_BANNERSIZE_640X100 = "640x100";
	public static final String TJC_AD_BANNERSIZE_768X90 = "768x90";
}
