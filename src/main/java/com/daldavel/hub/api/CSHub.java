/*
 * Static entry points for the host app. initialize hands the activity, settings and delegate to
 * CSHubInternal, and the login, logout and current-user calls forward to its shared instance.
 * setLastLoginID stores the ID in LocalStorage, using the main activity held by that instance.
 */
package com.daldavel.hub.api;

import android.app.Activity;

import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.LocalStorage;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.rosemary.RosemarySharedData;

public class CSHub {
	
	public static boolean free() {
		return true;
	}
	public static void initialize(Activity activity, CSHubSettings settings, CSHubDelegate delegate) {
		CSHubInternal.initialize(activity, settings, delegate);
	}
	/**
	 * Switches the shared Rosemary data to the test server.
	 */
	public static void useTestServer() {
		RosemarySharedData.useTestServer();
	}
	/**
	 * Reports true whatever LocalStorage does with the value.
	 */
	public static boolean setLastLoginID(String loginId) {
		LocalStorage.setDataValueWithKey(CSHubInternal.getInstance().getMainActivity(), LocalStorage.KEY_LAST_LOGIN_ID, loginId);
		return true;
	}
	public static void loginUser(CurrentUser cuser) {
		CSHubInternal.getInstance().loginUser(cuser);
	}
	public static void logoutUser() {
		CSHubInternal.getInstance().logoutUser();		
	}
	public static CurrentUser getCurrentUser() {
		return CSHubInternal.getInstance().getCurrentUser();	
	}
	public static boolean isUserLoggedIn() {
		return CSHubInternal.getInstance().isUserLoggedIn();
	}

}
