package com.daldavel.wrapper;

import android.util.Log;

/**
 * Logs the engine's analytics events, one parameter each.
 */
public class FlurryHandler {
	private static final String TAG = "FlurryHandler";

	public static void FLURRY_LOG_PARAM(String eventID, String key, String value) {
		// Only writes to the log at info level, as "ev {k=v}".
		Log.i(TAG, eventID + " {" + key + "=" + value + "}");
	}
}
