/*
 * Plain stand-in for the ad/offer SDK's class org.cz.d.ActionRecorder: appends action records
 * ("id,count;") to a list kept in shared preferences, for StartupTask to report.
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
		prefs.edit().putString("actions" + list, get(list) + actions).commit();
	}

	public String get(int list) {
		return prefs.getString("actions" + list, "");
	}

	public void clear(int list) {
		prefs.edit().remove("actions" + list).commit();
	}
}
