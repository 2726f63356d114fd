/*
 * Performs accept, cancel, deny or remove on a friend request from a background thread, reporting
 * through an AsyncDelegateFriendRequestAction. The action enum becomes a lowercase word passed to
 * the same friendRequest service call that sends requests, in the slot otherwise holding the
 * request source. The result code then selects success ("100"), one of two conflict callbacks
 * ("300", "310"), or failure. Every callback except failure gets the original action type back, so
 * one delegate can tell which action finished.
 */
package com.daldavel.hub.api.async;

import android.content.Context;

import com.daldavel.hub.api.CSHubType;
import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.rosemary.RosemaryWSFriend;
import com.daldavel.hub.util.Util;

import java.util.HashMap;

public class AsyncFriendRequestAction
{
	Context mContext;
	AsyncDelegateFriendRequestAction mDelegate;
	
	public AsyncFriendRequestAction(Context context, AsyncDelegateFriendRequestAction delegate)
	{
		mContext = context;
		mDelegate = delegate;
	}
	
	public void request(final CurrentUser currentUser, final String opponentuid, final CSHubType.HubFriendRequestActionType actionType)
	{
		new Thread(new Runnable() {
			@Override
			public void run() 
			{
				// Maps the enum to the service's action word, so HubFriendRequestActionType_Deny
				// becomes "deny"; because equals is called on actionType, a null value throws
				// before any branch.
				final String actionTypeStr;
				if(actionType.equals(CSHubType.HubFriendRequestActionType.HubFriendRequestActionType_Accept))
				 {
					 actionTypeStr = "accept";
				 }
				 else if(actionType.equals(CSHubType.HubFriendRequestActionType.HubFriendRequestActionType_Cancel))
				 {
					 actionTypeStr = "cancel";
				 }
				 else if(actionType.equals(CSHubType.HubFriendRequestActionType.HubFriendRequestActionType_Deny))
				 {
					 actionTypeStr = "deny";
				 }
				 else if(actionType.equals(CSHubType.HubFriendRequestActionType.HubFriendRequestActionType_Remove))
				 {
					 actionTypeStr = "remove";
				 }
				 else
				 {
					 // Any other enum value fails locally with code "210", an empty message and no
					 // result map, without contacting the service.
					 mDelegate.onFail(null, "210", "");
					 return;
				 }
				
				final RosemaryWSFriend rosemaryWSFriend = new RosemaryWSFriend();
				// actionTypeStr fills the third argument that AsyncFriendRequest uses for its
				// request source.
				final HashMap<String, String> returnObj= rosemaryWSFriend.friendRequest(currentUser, opponentuid, actionTypeStr);
				 
				 if(returnObj.containsKey("result") && returnObj.get("result").equals("100"))
				 {
					 // The uid from the response shadows the parameter, so callbacks report the
					 // server's value.
					 final String opponentuid= returnObj.get("opponentuid");
					 mDelegate.onSuccess(opponentuid, actionType);
				 }
				 else if(returnObj.containsKey("result") && returnObj.get("result").equals("300"))
				 {
					 final String opponentuid = returnObj.get("opponentuid");
					 final String friendtype = returnObj.get("friendtype");
					 // Code "300" passes the friendtype from the response along with the action.
					 mDelegate.onAlreadyAcceptBeforeCancel(opponentuid,actionType, friendtype);
				 }
				 else if(returnObj.containsKey("result") && returnObj.get("result").equals("310"))
				 {
					 final String opponentuid = returnObj.get("opponentuid");
					 mDelegate.onAlreadyCancelBeforeAccept(opponentuid, actionType);
				 }
				 else
				 {
					 String code = ""; 
					 String msg = "";
					 // The code comes from result, and the message from element 1 of the "|" token
					 // list built from resultmsg.
					 if(returnObj.containsKey("result") || returnObj.containsKey("resultmsg"))
					 {
						 code = returnObj.get("result");
						 try
						 {
							msg = Util.stringToArrayListByToken(returnObj.get("resultmsg"), "|").get(1);
						 }
						 catch(Exception e)
						 {
							 // Falls back to the localized offline text when resultmsg is absent
							 // or yields no element 1.
							 msg = mContext.getResources().getString(Resource.R("R.string.HUB_ERRORMSG_NETWORK_OFFLINE"));
						 }
					 }
					 else if(returnObj.containsKey("errorcode") || returnObj.containsKey("errormsg"))
					 {
						// With none of the four keys present, code and message stay empty strings.
						code = returnObj.get("errorcode");
						msg = returnObj.get("errormsg");
					  }
					mDelegate.onFail(returnObj, code, msg);
				 }
			}
		}).start();
	}
}
