/*
 * Plain stand-in for the ad/offer SDK's class org.cz.d.CloseClickListener: closes the activity.
 */
package org.cz.d;

import android.app.Activity;
import android.view.View;

public class CloseClickListener implements View.OnClickListener {
	private Activity activity;

	public CloseClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
