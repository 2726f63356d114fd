package com.daldavel.hub.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.util.Util;

/**
 * Tab-group host for the Friends tab; ActivityFriends is its first child.
 */
public class ActivityGroupFriends extends TabGroupActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent i = new Intent(this, ActivityFriends.class);
		// "no" skips the transition animation for this first child.
		i.putExtra("animation", "no");
		startChildActivity("ActivityFriends", i);
	} // onCreate ends

	/**
	 * Consumes Back without acting on it, as the child activities handle Back themselves; other
	 * keys go on to the system.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		CSHubInternal.log("mj", "ActivityGroupFriends keyCode : " + keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		return super.onKeyDown(keyCode, event);
	} // onKeyDown ends

	@Override
	protected void onDestroy()
	{
		CSHubInternal.log("mj", getClass().getSimpleName() + " / " + "destory");
		super.onDestroy();
		// Children are removed after super.onDestroy, and the decor view is recycled afterwards to
		// free its view resources.
		getLocalActivityManager().removeAllActivities();
		Util.recursiveRecycle(getWindow().getDecorView());
	} // onDestroy ends
} // class ends
