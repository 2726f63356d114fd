/*
 * Plain stand-in for the ad/offer SDK's class org.djf.d.JP: the offer wall's points page, showing
 * the total of points the wall has returned.
 */
package org.djf.d;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

public class JP extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView points = new TextView(this);
		points.setTextSize(20);
		points.setText("Points: " + getSharedPreferences(JS.PREFS, Context.MODE_PRIVATE).getInt(JS.KEY_POINTS, 0));
		setContentView(points);
	}
}
