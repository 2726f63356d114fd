/*
 * Hosts the games tab: creation starts ActivityGames as the first child with "animation" set to
 * "no", and destruction removes all child activities and recycles the window's view tree.
 */
package com.daldavel.hub.activity;

import android.content.Intent;
import android.os.Bundle;

import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.util.Util;

public class ActivityGroupGames extends TabGroupActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent i = new Intent(this, ActivityGames.class);
		i.putExtra("animation", "no");
		// ActivityGamesDesc returns to this same key on Back.
		startChildActivity("ActivityGames", i);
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
		getLocalActivityManager().removeAllActivities();
		Util.recursiveRecycle(getWindow().getDecorView());
	} // onDestroy ends
} // class ends
