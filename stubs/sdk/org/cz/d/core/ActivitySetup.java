/*
 * Plain stand-in for the ad/offer SDK's class org.cz.d.core.ActivitySetup: the SDK's pages run
 * full screen.
 */
package org.cz.d.core;

import android.app.Activity;
import android.view.WindowManager;

public class ActivitySetup {
	public static void apply(Activity activity) {
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
