/*
 * Looks up an Android resource id by name at runtime, using the package of the hub's main
 * activity.
 */
package com.daldavel.hub.api.resource;

import android.app.Activity;

import com.daldavel.hub.internal.CSHubInternal;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class Resource {
	
	
	// resolves an identifier of the form "R.type.name" to its resource id
	public static int R(String res)
	{
		ArrayList<String> returnArr = new ArrayList<String>();
    	StringTokenizer departToken = new StringTokenizer(res, ".", false);
	    while(departToken.hasMoreTokens()){
	    	String departItem = departToken.nextToken();
	    	returnArr.add(departItem);
	    }
	    int i = 0;
	    
	    Activity ac;
	    try
	    {	    	
	    	ac = CSHubInternal.getInstance().getMainActivity();
	    }

	    catch(Exception e) { return i; }

	    if (ac == null) return i;

		// "R.drawable.icon" splits into R, drawable and icon, so icon is looked up as a drawable;
		// fewer than three parts throws, and getIdentifier yields 0 when nothing matches.
		i = ac.getResources().getIdentifier(returnArr.get(2), returnArr.get(1), ac.getPackageName());

		returnArr.clear();

		return i;
	}

}
