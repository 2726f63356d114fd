/*
 * Plain stand-in for the ad/offer SDK's class org.cz.d.DetailView: an app's name and description.
 */
package org.cz.d;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DetailView extends LinearLayout {
	private TextView name;
	private TextView description;

	public DetailView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		name = new TextView(context);
		name.setTextColor(Color.BLACK);
		name.setTextSize(20);
		addView(name);
		description = new TextView(context);
		description.setTextColor(Color.DKGRAY);
		addView(description);
	}

	public void show(AppInfo info) {
		name.setText(info.name);
		description.setText(info.description);
	}
}
