/*
 * Plain stand-in for the ad/offer SDK's class org.cz.d.PanelView: the server's page that slides
 * in over the menu (opened from the sign-in tab).
 */
package org.cz.d;

import android.content.Context;

public class PanelView extends ContentView {
	public PanelView(Context context) {
		super(context);
		load(ServerConfig.URL);
	}
}
