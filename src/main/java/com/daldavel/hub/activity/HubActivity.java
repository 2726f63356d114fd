/*
 * Base for screens hosted in a TabGroupActivity: the back key and the navigation back button both
 * go to the parent group, the soft keyboard is hidden on pause, lifecycle events are logged, and
 * subclasses must implement handleActivityResult.
 */
package com.daldavel.hub.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.daldavel.hub.internal.CSHubInternal;

public abstract class HubActivity extends Activity {

	
	/**
	 * The View argument gives this the platform's onClick handler signature; its value is ignored.
	 */
	public void clickNavigationBack(View view){
		onBackPressed();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key so the default handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Requires getParent() to be a TabGroupActivity; with no parent or another type this throws.
	 */
	@Override
	public void onBackPressed() {
		((TabGroupActivity)getParent()).onBackPressed();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		CSHubInternal.log("hub", "onPause " + getClass().getSimpleName());
		// Hides the soft keyboard through the decor view's application window token, so it does
		// not stay open over the next screen.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), 0);
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		CSHubInternal.log("hub", "onResume " + getClass().getSimpleName());
	}
	
	
	
	@Override
	protected void onStop() {
		super.onStop();
		CSHubInternal.log("hub", "onStop " + getClass().getSimpleName());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CSHubInternal.log("hub", "onDestroy " + getClass().getSimpleName());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		CSHubInternal.log("hub", "onNewIntent " + getClass().getSimpleName());
	}
	
	abstract void handleActivityResult(int requestCode, int resultCode,
			Intent data);
}
