/*
 * Plain stand-in for the ad/offer SDK's class org.cz.d.StartupTask: started when the panel opens.
 * The SDK's reports to its offer server are not rebuilt, so it has nothing to do.
 */
package org.cz.d;

import android.content.Context;

public class StartupTask {
	public StartupTask(Context context) {
	}
}
