/*
 * Receives a login callback on the fbconnect scheme. When the activity is reopened with such a
 * URI, onNewIntent copies the access token and its expiry from the URI fragment into fields.
 * onActivityResult only logs, and post does nothing.
 */
package com.daldavel.hub.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.internal.CSHubInternal;

public class ActivitySearchFriendsFacebook extends Activity
{
	/**
	 * Only this URI's scheme is compared against incoming data.
	 */
	private static Uri CALLBACK_URL = Uri.parse("fbconnect://success");
	private String access_token, expires_in;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(Resource.R("R.layout.hub_activity_search_friends_facebook"));
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		CSHubInternal.log("mj", "ActivitySearchFriendsFacebook onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		CSHubInternal.log("mj", "ActivitySearchFriendsFacebook onActivityResult : requestCode : " + requestCode + " resultCode : " + resultCode);
		
		// Request code 1 with RESULT_OK only reads the returned data and logs.
		if(resultCode == android.app.Activity.RESULT_OK && requestCode == 1)
		{
			data.getData();
			CSHubInternal.log("mj", "ActivitySearchFriendsFacebook k");
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		CSHubInternal.log("mj", "ActivitySearchFriendsFacebook onNewIntent");
		super.onNewIntent(intent);
		
		Uri revUri = intent.getData();
        // The token is read from the fragment by name, as a query: access_token=...&expires_in=...
        // An error or cancel answer has no fragment, and a missing part reads as null.
        if (revUri != null && CALLBACK_URL.getScheme().equals(revUri.getScheme()) && revUri.getFragment() != null)
        {
        	Uri fields = Uri.parse(CALLBACK_URL + "?" + revUri.getEncodedFragment());
        	access_token = fields.getQueryParameter("access_token");
        	expires_in = fields.getQueryParameter("expires_in");
        	
        	CSHubInternal.log("mj", "access_token received");
        	CSHubInternal.log("mj", "expires_in : " + expires_in);
        }
	}
	
	public void post(View v)
	{
	}
}
