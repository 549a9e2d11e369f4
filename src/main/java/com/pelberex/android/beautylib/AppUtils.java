/*
 * Constants read directly by the screens. The folder paths are built once when the class
 * initialises, from the external storage directory at that moment, so later changes to that
 * directory do not move them.
 */
package com.pelberex.android.beautylib;

import android.os.Environment;

/**
 * Values shared by the screens: the font asset, ad unit ids, store links, working folders and the
 * push promotion's keys.
 */
public class AppUtils {
	public static final String FONT_STYLE = "fonts/DejaVuSans.ttf";

	public static final String INTERSTITIAL_AD_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
	public static final String INTERSTITIAL_AD_ID4 = "YOUR_SHARE_INTERSTITIAL_AD_UNIT_ID";
	public static final String NATIVE_AD_ID2 = "YOUR_SHARE_NATIVE_AD_UNIT_ID";

	public static final String MORE_APPS = "https://play.google.com/store/apps/developer?id=Pelberex";

	/**
	 * Ends in "/" so the folder names below are appended directly.
	 */
	private static final String ROOT = Environment.getExternalStorageDirectory().getPath() + "/BeautyEditor/";
	public static final String TEMP_FOLDER_NAME = ROOT + "temp";
	public static final String BICHOOSER_FOLDER = ROOT + "chooser";
	/**
	 * Unlike the other two folders, this path keeps a trailing "/".
	 */
	public static final String FOLDER_NAME = ROOT + "Saved/";

	/**
	 * These three are key names, not values.
	 */
	public static final String APP_PACKAGE_NAME = "app_package_name";
	public static final String APP_BANNER_URL = "app_banner_url";
	public static final String FCM_CROSS_PROMO_PREF = "fcm_cross_promo_pref";
}
