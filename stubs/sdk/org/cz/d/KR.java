/*
 * Plain stand-in for the ad/offer SDK's class org.cz.d.KR: keeps the SDK's web views until
 * release() destroys them.
 */
package org.cz.d;

import android.webkit.WebView;

import java.util.ArrayList;

public class KR {
	private static ArrayList<WebView> views = new ArrayList<WebView>();

	public static void add(WebView view) {
		views.add(view);
	}

	public static void release() {
		for (WebView view : views)
			view.destroy();
		views.clear();
	}
}
