/*
 * Plain stand-in for the ad/offer SDK's class org.cz.d.BackHandler: once started, the first back
 * press does not leave the page but opens the first of its offered apps instead (and closes the
 * page too if finish is set).
 */
package org.cz.d;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

public class BackHandler {
	private Activity activity;
	private DataManager data;
	private boolean finish;
	private boolean started;

	public BackHandler(Activity activity, DataManager data, boolean finish) {
		this.activity = activity;
		this.data = data;
		this.finish = finish;
	}

	public void start() {
		started = true;
	}

	public boolean handleKey(int keyCode, KeyEvent event) {
		if (!started || keyCode != KeyEvent.KEYCODE_BACK)
			return false;
		started = false;
		Intent intent = new Intent(activity, KAM.mKzActivity);
		intent.putExtra(Constants.EXTRA_APP_INFO, data.apps.get(0).encode());
		activity.startActivity(intent);
		if (finish)
			activity.finish();
		return true;
	}
}
