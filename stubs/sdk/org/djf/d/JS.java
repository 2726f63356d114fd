/*
 * Plain stand-in for the ad/offer SDK's class org.djf.d.JS: the offer wall's service. Started
 * with ACTION_POINT and the points in EXTRA_POINT, it hands them to onReturnPoint, which adds
 * them to the total that JP shows.
 */
package org.djf.d;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

public class JS extends Service {
	public static final String ACTION_POINT = "org.djf.d.action.POINT";
	public static final String EXTRA_POINT = "point";
	public static final String PREFS = "djf";
	public static final String KEY_POINTS = "points";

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
		SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		prefs.edit().putInt(KEY_POINTS, prefs.getInt(KEY_POINTS, 0) + point).commit();
	}
}
