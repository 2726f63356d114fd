/*
 * Sends a friend request on a background thread and routes the web service's result code to one of
 * four delegate callbacks. Codes "100", "300" and "310" map to success and the two
 * already-requested outcomes, each carrying the opponent uid read from the response. Any other
 * outcome becomes a failure with a code and message. Callbacks run on the worker thread, and the
 * context and delegate fields are never cleared.
 */
package com.daldavel.hub.api.async;

import android.content.Context;

import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.rosemary.RosemaryWSFriend;
import com.daldavel.hub.util.Util;

import java.util.HashMap;

public class AsyncFriendRequest
{
	Context mContext;
	AsyncDelegateFriendRequest mDelegate;
	
	public AsyncFriendRequest(Context context, AsyncDelegateFriendRequest delegate)
	{
		mContext = context;
		mDelegate = delegate;
	}
	
	/**
	 * requestfrom is forwarded to the service unchanged; the two-argument overload supplies
	 * "hubsearch".
	 */
	public void request(final CurrentUser currentUser, final String opponentuid, final String requestfrom)
	{
		new Thread(new Runnable() {
			public void run() 
			{
				 RosemaryWSFriend rosemaryWSFriend = new RosemaryWSFriend();
				 final HashMap<String, String> returnObj = rosemaryWSFriend.friendRequest(currentUser, opponentuid, requestfrom);
				 
				 if(returnObj.containsKey("result") && returnObj.get("result").equals("100"))
				 {
					 // This local uid shadows the parameter, so the callback reports the value the
					 // server returned.
					 final String opponentuid = returnObj.get("opponentuid");
					 mDelegate.onSuccess(opponentuid);
				 }
				 else if(returnObj.containsKey("result") && returnObj.get("result").equals("300"))
				 {
					 final String opponentuid = returnObj.get("opponentuid");
					 final String friendtype = returnObj.get("friendtype");
					 // Code "300" also carries the existing friendtype from the response.
					 mDelegate.onAlreadyRequestFriendToMe(opponentuid, friendtype);
				 }
				 else if(returnObj.containsKey("result") && returnObj.get("result").equals("310"))
				 {
					 final String opponentuid = returnObj.get("opponentuid");
					 mDelegate.onAlreadyRequestFriendToYou(opponentuid);
				 }
				 else
				 {
					 String code = ""; 
					 String msg = "";
					 // Same error derivation as the other requests: the code comes from result,
					 // and the message from element 1 of the "|" token list of resultmsg.
					 if(returnObj.containsKey("result") || returnObj.containsKey("resultmsg"))
					 {
						 code = returnObj.get("result");
						 try
						 {
							msg = Util.stringToArrayListByToken(returnObj.get("resultmsg"), "|").get(1);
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
						code = returnObj.get("errorcode");
						// With none of the four keys present, code and message stay empty strings.
						msg = returnObj.get("errormsg");
					}
					mDelegate.onFail(returnObj, code, msg);
				 }
			}
		}).start();
	}
	
	public void request(final CurrentUser currentUser, final String opponentuid)
	{
		// Defaults the request source to "hubsearch".
		request(currentUser, opponentuid, "hubsearch");
	}
}
