/*
 * Constructing a Rosemary stores its arguments through RosemarySharedData.init.
 * getVersionWithAPIType then reads that shared state to pick the protocol version for a request
 * type.
 */
package com.daldavel.hub.rosemary;

import java.util.HashMap;

public class Rosemary {
	
	public Rosemary(String gameIndex, String appid, String udid, String platform, String device, String apiDefaultVersion, HashMap<String, String> apiParticularVersion, String apiCountryCode) {
		
		RosemarySharedData.init(gameIndex, appid, udid, platform, device, apiDefaultVersion, apiParticularVersion, apiCountryCode);

	}
	
	/**
	 * Uses the per-type entry when the map has the key, and apiDefaultVersion otherwise. A null
	 * map throws inside the try and also falls back. Example: with entries {"a":"2"} and default
	 * "1", "a" gives "2" and "b" gives "1".
	 */
	public static String getVersionWithAPIType(String type) {
		String version = "";

		try {
			if(RosemarySharedData.getRosemarySharedData().apiParticularVersion.containsKey(type) == true) {
				version = RosemarySharedData.getRosemarySharedData().apiParticularVersion.get(type);
			} else {
				version = RosemarySharedData.getRosemarySharedData().apiDefaultVersion;
			}
		} catch(NullPointerException e) {
			version = RosemarySharedData.getRosemarySharedData().apiDefaultVersion;
		}

		return version;
	}

}
