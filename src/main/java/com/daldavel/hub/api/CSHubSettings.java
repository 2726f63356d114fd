/*
 * Builds the per-app settings the hub sends with its requests. The constructor reads the package's
 * activity labels to choose the tab count. It fills the device identifiers and country code from
 * the options map, falling back to CSHubInternal and the system locale. It also sets a fixed
 * default API version plus per-API overrides. The tab count and debug flag are static, so one
 * construction changes them for every caller.
 */
package com.daldavel.hub.api;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.daldavel.hub.internal.CSHubInternal;

import java.util.HashMap;
import java.util.Locale;

public class CSHubSettings {
	public String udid, appid, gameIndex, platform, device;
	
	public String apiDefaultVersion = "";
	/**
	 * Version overrides keyed by API name, always replaced by the constructor.
	 */
	public HashMap<String, String> apiParticularVersion = null;
	public String apiCountryCode = "";

	private static final String version_qa = "1.0.5";
	private static final String version_dist = "1.0.9";
	
	/**
	 * Starts at two and is only ever raised to 3. A later construction never lowers it.
	 */
	private static int tab = 2;
	private static boolean isDebugMode = false;
	
	public static int getNumberOfTabs() {
		return CSHubSettings.tab;
	}
	public static boolean isDebugMode() {
		return CSHubSettings.isDebugMode;
	}
	/**
	 * For the constants here this gives "v1.0.9-1.0.5".
	 */
	public static String getVersionInfo() {
		return "v" + version_dist + "-" + version_qa;
	}
	
	public CSHubSettings(Context context, String gameIndex, String appid, HashMap<String, Object> options) {
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = pm.getPackageInfo(context.getPackageName(),PackageManager.GET_ACTIVITIES);
			ActivityInfo[] activityInfo = packageInfo.activities;
			for(ActivityInfo ai : activityInfo) {  
				// the label of the TabController activity selects the number of tabs
				if(ai.name.equals("com.daldavel.hub.activity.TabController")) {
					String logo = ai.loadLabel(pm).toString();		
					if(logo != null) {
						// Any label other than exactly "3" leaves the tab count as it was.
						if(logo.equals("3")) {
							CSHubSettings.tab = 3;
						}
					}	
				}
			}
        }catch(PackageManager.NameNotFoundException e) {
			// If the package is not found, the tab count keeps its current value and construction
			// continues.
			e.printStackTrace();
		}
		
		this.gameIndex = gameIndex;
		this.appid = appid;
		
		// options must be non-null. An option wins whenever its key is present, even if mapped to
		// null. A non-String value throws ClassCastException at the cast.
		this.udid = options.containsKey("udid") ?
				(String)options.get("udid") : CSHubInternal.getUDID(context);
		this.platform = options.containsKey("platform") ?
				(String)options.get("platform") : CSHubInternal.getPlatform(context);
		this.device = options.containsKey("device") ?
				(String)options.get("device") : CSHubInternal.getDevice(context);
		
		Locale systemLocale = context.getResources().getConfiguration().locale; 
		// getISO3Language gives a three-letter language code, such as "eng" for an English locale.
		// It is the fallback for apiCountryCode.
		String strCountryCode = systemLocale.getISO3Language();
		this.apiCountryCode = options.containsKey("apiCountryCode") ?
				(String)options.get("apiCountryCode") : strCountryCode;
		
		// These versions are fixed here and no option can change them.
		String apiDefault = "1.0.1";
		HashMap<String, String> apiParticular = new HashMap<String, String>();
		apiParticular.put("logout", "1.0.0");
		apiParticular.put("join_check_info", "1.0.0");
		apiParticular.put("temp_username", "1.0.0");
		apiParticular.put("join", "2.0.0");
		apiParticular.put("modify_option_info", "2.0.0");
		apiParticular.put("featured_info", "1.0.2");
		apiParticular.put("private_avatar_modify", "1.0.0");
		
		apiParticular.put("friend_request_list", "1.0.0");
		
		this.apiDefaultVersion = apiDefault;
		this.apiParticularVersion = apiParticular;
	}
}
