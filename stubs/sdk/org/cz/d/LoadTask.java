/*
 * Plain stand-in for the ad/offer SDK's class org.cz.d.LoadTask: the SDK's download of an app
 * (AppInfo type 1) is not rebuilt, so it has nothing to do and the loading page stays.
 */
package org.cz.d;

public class LoadTask implements Runnable {
	public LoadTask(KActivity activity) {
	}

	@Override
	public void run() {
	}
}
