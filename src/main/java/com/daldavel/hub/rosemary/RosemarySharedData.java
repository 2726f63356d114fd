/*
 * Holds one process-wide configuration object, created when the class loads and reached through
 * getRosemarySharedData. init overwrites its identity and version fields, useTestServer switches
 * its base URLs, and the request code reads the fields directly. init never touches the URLs, so
 * calling it before or after useTestServer leaves the chosen server unchanged. Each base URL takes
 * its host from the hub.server system property when that is set, and a fixed path is appended.
 */
package com.daldavel.hub.rosemary;

import java.util.HashMap;

public class RosemarySharedData {
	
	private static RosemarySharedData rosemarySharedData = new RosemarySharedData();

	/**
	 * These are read once at class load, so setting hub.server afterwards does not change them.
	 */
	static String testServerBaseURL = System.getProperty("hub.server", "https://hubdev.hubservice.example") + "/hub";
	static String testDataServerBaseURL = System.getProperty("hub.server", "http://hubdev.hubservice.example") + "/hubext_dm";
	
	private static boolean isUseTestServer = false;
	
	String gameIndex = "";
	public String appid = "";
	String udid = "";
	String platform = "";
	String device = "";
	String apiDefaultVersion = "";
	HashMap<String, String> apiParticularVersion = new HashMap<String, String>();
	String apiCountryCode = "";
	
	
	/**
	 * When hub.server is set, the live and test URLs are identical, so useTestServer then changes
	 * only the flag.
	 */
	String ServerBaseURL = System.getProperty("hub.server", "https://live.hubservice.example") + "/hub";
	String DataServerBaseURL = System.getProperty("hub.server", "https://live.hubservice.example") + "/hubext_dm";
	
	public static RosemarySharedData init(String gameIndex, String appid, String udid, String platform, String device, String apiDefaultVersion, HashMap<String, String> apiParticularVersion, String apiCountryCode) {
		
		rosemarySharedData.appid = appid;
		rosemarySharedData.gameIndex = gameIndex;
		rosemarySharedData.udid = udid;
		rosemarySharedData.platform = platform;
		rosemarySharedData.device = device;
		rosemarySharedData.apiDefaultVersion = apiDefaultVersion;
		// Stores the caller's map reference, not a copy, so later changes the caller makes show up
		// in getVersionWithAPIType. A null map makes that lookup use the default version.
		rosemarySharedData.apiParticularVersion = apiParticularVersion;
		rosemarySharedData.apiCountryCode = apiCountryCode;
		
		return rosemarySharedData;
	}
	
	public static boolean unInit() {

		return true;
	}
	
	public static RosemarySharedData getRosemarySharedData() {
		
		return rosemarySharedData;
	}
	
	public static void useTestServer() {
		rosemarySharedData.ServerBaseURL = testServerBaseURL;
		rosemarySharedData.DataServerBaseURL = testDataServerBaseURL;

		isUseTestServer = true;
	}
	
	public static boolean isUseTestServer() {
		return isUseTestServer;
	}
	
	public static boolean isValidate() {
		
		return true;
	}

}
