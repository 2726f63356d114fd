/*
 * Plain stand-in for the ad/offer SDK's class org.cz.d.PanelSettings: a panel's settings (header
 * title, whether it shows the More tab) and its state, kept in shared preferences.
 */
package org.cz.d;

import android.content.Context;
import android.content.SharedPreferences;

public class PanelSettings {
	public static final String PREFS = "cz_panel";

	public static String headerTitle;
	public static PanelSettings current;

	public String title;
	public int moreFlag;
	private SharedPreferences prefs;
	private int index;

	public static PanelSettings get(Context context, int index) {
		PanelSettings settings = new PanelSettings();
		settings.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		settings.index = index;
		settings.title = settings.prefs.getString("title" + index, "Recommended Apps");
		settings.moreFlag = settings.prefs.getInt("more" + index, 0);
		return settings;
	}

	public void update(int state) {
		prefs.edit().putInt("state" + index, state).commit();
	}
}
