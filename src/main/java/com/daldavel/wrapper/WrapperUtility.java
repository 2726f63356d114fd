package com.daldavel.wrapper;

import android.app.Activity;
import android.util.Log;

/**
 * Helpers for the wrapper's platform calls.
 */
public class WrapperUtility {
	/**
	 * Hands the player's SMS agreement for appID to the engine; true once it is sent.
	 */
	public static boolean sendSMSAgreement(Activity activity, boolean isExistPopup, String appID) {
		// Sends without asking the player, compulsory or not, so the result is always true.
		Log.i("WrapperUtility", "SMS agreement for " + appID + (isExistPopup ? " (compulsory)" : ""));
		WrapperUserDefined.AgreeSMS();
		return true;
	}
}
