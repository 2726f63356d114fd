/*
 * Only sets the hub_activity_search_friends_google layout as its screen; it keeps no state and
 * handles no events.
 */
package com.daldavel.hub.activity;

import android.app.Activity;
import android.os.Bundle;

import com.daldavel.hub.api.resource.Resource;

public class ActivitySearchFriendsGoogle extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(Resource.R("R.layout.hub_activity_search_friends_google"));
		
	}
}
