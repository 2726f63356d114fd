/*
 * Plain stand-in for the ad/offer SDK's class org.cz.d.Constants.
 */
package org.cz.d;

public class Constants {
	public static final String LOG_TAG = "czsdk";

	public static final String KEY_SDK_VERSION = "sdk_version";
	public static final String KEY_DEVICE_ID = "device_id";
	public static final String KEY_SUBSCRIBER_ID = "subscriber_id";
	public static final String KEY_APP_ID = "app_id";
	public static final String KEY_PRODUCT = "product";
	public static final String KEY_VERSION_CODE = "version_code";
	public static final String KEY_CHANNEL = "channel";

	public static final String PREFS_SAVED_ITEMS = "cz_saved_items";

	public static final String EXTRA_APP_INFO = "app_info";
	public static final String EXTRA_DATA = "data";
	public static final String EXTRA_INTERCEPT_BACK = "intercept_back";

	public static final String TITLE_SIGN_IN = "Sign in";
	public static final String TITLE_RECOMMEND = "Recommended";
	public static final String TITLE_HOT = "Hot";
	public static final String TITLE_MORE = "More";

	public static final String LOADING_TEXT = "Loading...";
}
