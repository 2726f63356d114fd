/*
 * Plain stand-in for the ad/offer SDK's class org.djf.d.JM: the offer wall's "more offers" page,
 * the web page at the url it is started with (JD.EXTRA_URL).
 */
package org.djf.d;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class JM extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView page = new WebView(this);
		page.setWebViewClient(new WebViewClient());
		page.loadUrl(getIntent().getStringExtra(JD.EXTRA_URL));
		setContentView(page);
	}
}
