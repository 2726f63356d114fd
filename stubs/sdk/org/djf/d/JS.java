/*
 * Plain stand-in for the ad/offer SDK's class org.djf.d.JS: the offer wall's service. Started
 * with ACTION_POINT and the points in EXTRA_POINT, it hands them to onReturnPoint, which the
 * app's subclass takes over.
 */
package org.djf.d;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JS extends Service {
	public static final String ACTION_POINT = "org.djf.d.action.POINT";
	public static final String EXTRA_POINT = "point";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		if (intent != null && intent.hasExtra(EXTRA_POINT))
			onReturnPoint(intent.getIntExtra(EXTRA_POINT, 0));
		stopSelf(startId);
	}

	public void onReturnPoint(int point) {
	}
}
