package com.eltefen.codebhak.constant;

/**
 * Global static variables of application
 * 
 */
public class Constant {
	
	public static final Boolean isShowBanners = true;
	
	/**
	 * The request codes are all distinct, so a returned result can be matched to the request that
	 * started it.
	 */
	public static final Integer Settings_CONFIGURATION_REQUSET = 9991;
	public static final Integer HISTORY_UPDATE_RESULT = 9992;
	public static final Integer SETTINGS_REQUEST_CODE = 9993;
	public static final Integer REQUEST_CAMERA_CODE = 6661;
	public static final Integer REQUEST_HOME_CODE = 10000;
	
	//  period of listView delta, after this number of items there is displaying banner
	public static final Integer LIST_AD_DELTA = 6;
	
	/**
	 * Mutable at runtime, unlike the constants above, and shared by every reader of this class.
	 */
	public static boolean PRODUCT_PURCHASED = false;
	public static boolean REMOVE_ADS_FROM_NAVIGATION = false;
	
}
