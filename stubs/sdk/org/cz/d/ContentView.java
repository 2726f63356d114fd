/*
 * Plain stand-in for the ad/offer SDK's class org.cz.d.ContentView: a WebView that shows a page
 * by url, or the answer to a posted request.
 */
package org.cz.d;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ContentView extends WebView {
	public ContentView(Context context) {
		super(context);
		setWebViewClient(new WebViewClient());
	}

	public void load(String url) {
		loadUrl(url);
	}

	public void post(String url, byte[] data) {
		postUrl(url, data);
	}
}
