/*
 * Shows the hub's home screen, whose join and login buttons push ActivityJoin or ActivityLogin
 * onto the enclosing TabGroupActivity. Each resume checks whether the user is logged in, or
 * whether HubConstant.isForwardingActivityLogin was set elsewhere, and if so switches to
 * ActivityLogin 100 ms later. onNewIntent does the same switch at once for a logged-in user. Back
 * leaves the hub altogether through the TabController two levels up.
 */
package com.daldavel.hub.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.internal.CSHubInternal;

public class ActivityHome extends HubActivity
{
	boolean isPop = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(Resource.R("R.layout.hub_activity_home"));
	} // onCreate ends

	public void clickBtnJoin(View v)
	{
		final Intent i = new Intent(getParent(), ActivityJoin.class);
		((TabGroupActivity) getParent()).startChildActivity("ActivityJoin", i);
	} // clickBtnJoin ends

	public void clickBtnLogin(View v)
	{
		final Intent i = new Intent(getParent(), ActivityLogin.class);
		((TabGroupActivity) getParent()).startChildActivity("ActivityLogin", i);
	} // clickBtnLogin ends

	@Override
	protected void onResume()
	{
		super.onResume();
		final TabGroupActivity parentActivity = (TabGroupActivity) getParent();
		// Login state is checked first, so when the user is logged in the forwarding flag is left
		// set for a later resume.
		if (CSHubInternal.getInstance().isUserLoggedIn())
		{
			// Posting on the decor view runs the switch on the UI thread after onResume has
			// returned.
			getWindow().getDecorView().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					Intent i = new Intent(getParent(), ActivityLogin.class);
					parentActivity.startChildActivity("ActivityLogin", i);
				} // run ends
			}, 100); // postDelayed ends
		} // if ends
		else if (HubConstant.isForwardingActivityLogin)
		{
			// The flag is cleared before the post, so one request forwards only once.
			HubConstant.isForwardingActivityLogin = false;
			getWindow().getDecorView().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					Intent i = new Intent(getParent(), ActivityLogin.class);
					parentActivity.startChildActivity("ActivityLogin", i);
				} // run ends
			}, 100); // postDelayed ends
		} // else if ends
	} // onResume ends

	/**
	 * Only Back is consumed and acted on; other keys go on to the system.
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

	/**
	 * The parent is the tab group, and its parent must be the TabController; any other hierarchy
	 * makes the cast throw ClassCastException.
	 */
	@Override
	public void onBackPressed()
	{
		((TabController) getParent().getParent()).closeHub();
	} // onBackPressed ends

	@Override
	void handleActivityResult(int requestCode, int resultCode, Intent data)
	{
	} // handleActivityResult ends

	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		if (CSHubInternal.getInstance().isUserLoggedIn())
		{
			final TabGroupActivity parentActivity = (TabGroupActivity) getParent();
			Intent i = new Intent(getParent(), ActivityLogin.class);
			parentActivity.startChildActivity("ActivityLogin", i);
		} // if ends
	} // onNewIntent ends

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	} // onActivityResult ends
} // class ends
