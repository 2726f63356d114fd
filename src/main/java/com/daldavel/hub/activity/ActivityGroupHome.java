/*
 * Hosts the home tab: creation starts ActivityLogin, not ActivityHome, as the first child with
 * "animation" set to "no", and destruction removes all child activities and recycles the window's
 * view tree.
 */
package com.daldavel.hub.activity;

import android.content.Intent;
import android.os.Bundle;

import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.util.Util;

public class ActivityGroupHome extends TabGroupActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, ActivityLogin.class);
		intent.putExtra("animation", "no");
		// ActivityHome also starts its login forward under this key.
		startChildActivity("ActivityLogin", intent);
	} // onCreate ends

	public boolean onSearchRequested()
	{
		return super.onSearchRequested();
	} // onSearchRequested ends

	@Override
	protected void onDestroy()
	{
		CSHubInternal.log("mj", getClass().getSimpleName() + " / " + "destory");
		super.onDestroy();
		this.getLocalActivityManager().removeAllActivities();
		Util.recursiveRecycle(getWindow().getDecorView());
	} // onDestroy ends
} // class ends
