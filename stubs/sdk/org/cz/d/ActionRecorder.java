/*
 * Plain stand-in for the ad/offer SDK's class org.cz.d.ActionRecorder: appends action records
 * ("id,count;") to a list kept in shared preferences.
 */
package org.cz.d;

import android.content.Context;
import android.content.SharedPreferences;

public class ActionRecorder {
	private SharedPreferences prefs;

	public ActionRecorder(Context context) {
		prefs = context.getSharedPreferences("cz_actions", Context.MODE_PRIVATE);
	}

	public void record(String actions, int list) {
		prefs.edit().putString("actions" + list, prefs.getString("actions" + list, "") + actions).commit();
	}
}
