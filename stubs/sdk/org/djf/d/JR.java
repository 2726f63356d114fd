/*
 * Plain stand-in for the ad/offer SDK's class org.djf.d.JR: the offer wall's receiver. The points
 * broadcast (JS.ACTION_POINT, points in JS.EXTRA_POINT) goes on to the app's JS service.
 */
package org.djf.d;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class JR extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(JS.ACTION_POINT);
		service.setPackage(context.getPackageName());
		service.putExtras(intent);
		context.startService(service);
	}
}
