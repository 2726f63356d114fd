/*
 * Plain stand-in for the ad/offer SDK's class org.cz.d.CloseNotifier: logs the SDK's screens closing.
 */
package org.cz.d;

import android.util.Log;

public class CloseNotifier {
	public static void onPanelClosed() {
		Log.i(Constants.LOG_TAG, "panel closed");
	}

	public static void onPageClosed(int page) {
		Log.i(Constants.LOG_TAG, "page " + page + " closed");
	}
}
