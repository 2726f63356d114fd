/*
 * Loads the current user's pending friend requests on a background thread. On result "100", the
 * list stored under "friendrequests" is handed to the delegate as returned. Otherwise a code and
 * message are derived from result and resultmsg, or from errorcode and errormsg, and sent to
 * onFail together with the raw map. Callbacks run on the worker thread.
 */
package com.daldavel.hub.api.async;

import android.content.Context;

import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.rosemary.RosemaryWSFriend;
import com.daldavel.hub.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class AsyncFriendRequestList
{
	Context mContext;
	AsyncDelegateFriendRequestList mDelegate;
	
	public AsyncFriendRequestList(Context context, AsyncDelegateFriendRequestList delegate)
	{
		mContext = context;
		mDelegate = delegate;
	}
	
	public void request(final CurrentUser currentUser)
	{
		new Thread(new Runnable() {
			@Override
			public void run() 
			{
				final RosemaryWSFriend rosemaryWSFriend = new RosemaryWSFriend();
				final HashMap<String, Object> returnObj = rosemaryWSFriend.friendRequestList(currentUser);
				
				// The map's values are Objects, so equals against "100" also safely rejects a
				// result that is not a string.
				if(returnObj.containsKey("result") && returnObj.get("result").equals("100"))
				{
					// Unchecked cast of the service's value; it is null if the key is absent.
					final ArrayList<User> userlist = (ArrayList<User>)returnObj.get("friendrequests");
					mDelegate.onSuccess(userlist);
				}
				else
				{
					String code = ""; 
					String msg = "";
					// The code comes from result, and the message from element 1 of the "|" token
					// list of resultmsg.
					if(returnObj.containsKey("result") || returnObj.containsKey("resultmsg"))
					 {
						 code = (String) returnObj.get("result");
						 try
						 {
							msg = Util.stringToArrayListByToken((String)returnObj.get("resultmsg"), "|").get(1);
						 }
						 catch(Exception e)
						 {
							 // Falls back to the localized offline text when resultmsg is missing
							 // or has no element 1.
							 msg = mContext.getResources().getString(Resource.R("R.string.HUB_ERRORMSG_NETWORK_OFFLINE"));
						 }
					 }
					 else if(returnObj.containsKey("errorcode") || returnObj.containsKey("errormsg"))
					 {
						code = (String) returnObj.get("errorcode");
						msg = (String) returnObj.get("errormsg");
					  }
					  
				
					mDelegate.onFail(returnObj, code, msg);
				}
			}
		}).start();
	}
}
