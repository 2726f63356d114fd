/*
 * Plain stand-in for the ad/offer SDK's class org.djf.d.JD: the offer wall's detail page, the
 * web page at the url it is started with (EXTRA_URL).
 */
package org.djf.d;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class JD extends Activity {
	public static final String EXTRA_URL = "url";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView page = new WebView(this);
		page.setWebViewClient(new WebViewClient());
		page.loadUrl(getIntent().getStringExtra(EXTRA_URL));
		setContentView(page);
	}
}
