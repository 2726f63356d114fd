package com.daldavel.hub.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.daldavel.hub.api.resource.Resource;

/**
 * Shows a game's description page in a WebView inside a tab group; the page is unloaded on pause
 * and reloaded on resume.
 */
public class ActivityGamesDesc extends HubActivity
{
	WebView mWebView;
	ProgressBar progress_data_down = null;
	RelativeLayout navigationBar = null;
	String pausedUrl = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try
		{
			getPackageManager().getApplicationInfo("com.adobe.flashplayer", 0);
			// Application is Installed
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// Application is not Installed
		} // try ends
		// Inflated from the parent tab group's context, so this activity only runs as a child of a
		// TabGroupActivity.
		View viewToLoad = LayoutInflater.from(this.getParent()).inflate(Resource.R("R.layout.hub_activity_games_desc"), null);
		this.setContentView(viewToLoad);
		CookieSyncManager.createInstance(this);

		progress_data_down = (ProgressBar) findViewById(Resource.R("R.id.progress_data_down"));

		getIntent().getStringExtra("gameindex");
		String linkToLoad = getIntent().getStringExtra("linkmobile");

		mWebView = (WebView) findViewById(Resource.R("R.id.webview"));

		// Enable Javascript
		WebSettings set = mWebView.getSettings();
		set.setJavaScriptEnabled(true);
		set.setPluginsEnabled(true);
		set.setJavaScriptCanOpenWindowsAutomatically(true);
		set.setLoadsImagesAutomatically(true);
		set.setCacheMode(WebSettings.LOAD_NO_CACHE);
		set.setUserAgent(1);
		set.setSupportMultipleWindows(false);
		set.setPluginsEnabled(true);
		set.setAllowFileAccess(false);
		// Multiple windows stay off, as the chrome client has no onCreateWindow: a link or script
		// that opens a new window loads in this WebView.
		set.setSupportMultipleWindows(false);

		// Draw scroll bars over the content
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.requestFocus();

		mWebView.setWebChromeClient(new WebChromeClient()
		{

			@Override
			public void onProgressChanged(WebView view, int progress)
			{
				// The bar is reset to 0 of 100 and shown on the first progress update of each
				// load.
				if (progress_data_down.getVisibility() != View.VISIBLE)
				{
					progress_data_down.setMax(100);
					progress_data_down.setProgress(0);
					openProgressBar();
				} // if ends
				progress_data_down.setProgress(progress);

				// At 100 the bar is hidden, so the next load's first update shows it again.
				if (progress == 100)
				{
					closeProgressBar();
				} // if ends
			} // onProgressChanged ends
		}); // WebChromeClient ends

		mWebView.setWebViewClient(new GameDescWebViewClient());
		// A null "linkmobile" extra becomes the string "null&nolayout=true" here; the appended
		// parameter assumes the link already has a query string.
		linkToLoad += "&nolayout=true";
		mWebView.loadUrl(linkToLoad);
	} // onCreate ends

	/**
	 * The 5-pixel height is set along with visibility because closeProgressBar sets the height to
	 * 0.
	 */
	public void openProgressBar()
	{
		progress_data_down.setVisibility(View.VISIBLE);
		progress_data_down.getLayoutParams().height = 5;
		progress_data_down.requestLayout();
	} // openProgressbar ends

	public void closeProgressBar()
	{
		progress_data_down.setVisibility(View.GONE);
		progress_data_down.getLayoutParams().height = 0;
		progress_data_down.requestLayout();
	} // closeProgressbar ends

	@Override
	protected void onStart()
	{
		super.onStart();
	} // onStart ends

	@Override
	protected void onResume()
	{
		super.onResume();
		CookieSyncManager.getInstance().startSync();
		// Null until the first pause, so the first resume keeps the page onCreate loaded.
		if (pausedUrl != null)
		{
			mWebView.loadUrl(pausedUrl);
		} // if ends
	} // onResume ends

	@Override
	protected void onPause()
	{
		super.onPause();
		CookieSyncManager.getInstance().stopSync();
		// Unload the page while paused; onResume loads it again
		pausedUrl = mWebView.getUrl();
		mWebView.loadUrl("about:blank");
	} // onPause ends

	@Override
	protected void onStop()
	{
		super.onStop();
	} // onStop ends

	@Override
	protected void onRestart()
	{
		super.onRestart();
	} // onRestart ends

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (mWebView != null)
		{
			mWebView.destroy();
		} // if ends
	} // onDestroy ends

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	} // onSaveInstanceState ends

	@Override
	protected void onRestoreInstanceState(Bundle saveInstanceState)
	{
		super.onRestoreInstanceState(saveInstanceState);
	} // onRestoreInstanceState ends

	/**
	 * Only Back is consumed and acted on; other keys go on to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			onBackPressed();
			return true;
		} // if ends
		return super.onKeyDown(keyCode, event);
	} // onKeyDown ends

	@Override
	public void onBackPressed()
	{
		// Back is ignored while the parent is still animating this child, so a second press during
		// a transition does nothing.
		if (!((TabGroupActivity) getParent()).isActivityAnimation(this))
		{
			TabGroupActivity parent = (TabGroupActivity) getParent();
			Intent intent = new Intent(getParent(), ActivityGames.class);
			// SINGLE_TOP lets an existing games list at the top be reused rather than stacked
			// again.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			parent.startChildActivity("ActivityGames", intent);
		} // if ends
	} // onBackPressed ends

	@Override
	void handleActivityResult(int requestCode, int resultCode, Intent data)
	{
	} // handleActivityResult ends

	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
	} // onNewIntent ends

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	} // onActivityResult

	private class GameDescWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			boolean override = false;

			// Web links load in this same WebView; returning true stops the default handling from
			// loading them a second time.
			if (url.startsWith("http://") || url.startsWith("https://"))
			{
				view.getSettings().setPluginsEnabled(true);
				view.loadUrl(url);
				override = true;
			}
			else
			{
				// Other schemes go to an external app. If none can handle the link, override stays
				// false and the WebView handles the URL itself.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				i.addCategory(Intent.CATEGORY_BROWSABLE);
				// Tagging the intent with this package ID lets a browser reuse one window for
				// links coming from this app.
				i.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());

				try
				{
					ActivityGamesDesc.this.startActivity(i);
					override = true;
				} // try ends
				catch (ActivityNotFoundException e)
				{
				} // catch ends
			} // else ends
			return override;
		} // shouldOverrideUrlLoading ends

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
		} // onReceivedError ends

		@Override
		public void onLoadResource(WebView view, String url)
		{
		} // onLoadResource ends

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
		} // onPageStarted ends
	} // class ends

	// Shows a plain error page with the error code
	protected void viewCustomErrorPage(WebView view, int errorCode)
	{
		String html = "<html><body style=\"background:yellow;\">ActivityGamesDesc 203 line errorcode : " + String.format("%d", errorCode) + "</body></html>";
		view.loadData(html, "text/html", "utf-8");
	} // viewCustomErrorPage ends

	@Override
	public void clickNavigationBack(View v)
	{
		onBackPressed();
	} // clickNavigationBack ends
} // class ends
