/*
 * Fetches another user's profile on a background thread and hands the parsed result to an
 * AsyncDelegateFriendProfile. The request method calls the friend web service and reads the
 * returned map. On success it builds a User plus friend and game lists; on failure it derives an
 * error code and message. Callbacks run on the worker thread, not the caller's, and the context
 * and delegate fields are set to null after either callback, so afterwards the instance holds
 * neither.
 */
package com.daldavel.hub.api.async;

import android.content.Context;

import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.GameItem;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.rosemary.RosemaryWSFriend;
import com.daldavel.hub.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class AsyncFriendProfile
{
	Context mContext;
	AsyncDelegateFriendProfile mDelegate;
	
	public AsyncFriendProfile(Context context, AsyncDelegateFriendProfile delegate)
	{
		mContext = context;
		mDelegate = delegate;
	}
	
	public void request(final CurrentUser currentUser, final String opponentuid, final int gamescount, final int friendscount)
	{
		new Thread(new Runnable() {
			@Override
			public void run() 
			{
				 final RosemaryWSFriend rosemaryWSFriend = new RosemaryWSFriend();
				 final HashMap<String,Object> returnObj = rosemaryWSFriend.friendProfile(currentUser, opponentuid, gamescount, friendscount);
				 // Result code "100" marks success; any other value, or a missing result key, goes
				 // to the failure branch.
				 if(returnObj.containsKey("result") && ((String)returnObj.get("result")).equals("100"))
				 {
					 final ArrayList<GameItem> games = (ArrayList<GameItem>) returnObj.get("games");
					 final ArrayList<User> friends = (ArrayList<User>) returnObj.get("friends");
					 // Counts arrive as strings and are parsed here, so "12" becomes 12; a missing
					 // or non-numeric value throws on the worker thread before any callback runs.
					 final int games_count = Integer.valueOf((String) returnObj.get("games_count"));
					 final int friends_count = Integer.valueOf((String) returnObj.get("friends_count"));
					 final User user = new User();
					 user.uid = (String) returnObj.get("opponentuid");
					 user.nickname = (String) returnObj.get("nickname");
					 user.pubavatar = (String) returnObj.get("pubavatar");
					 user.privavatar = (String) returnObj.get("privavatar");
					 user.friendtype = (String) returnObj.get("friendtype");
					 user.status = (String) returnObj.get("status");
					 user.comment = (String) returnObj.get("comment");
					 user.countryCode = (String) returnObj.get("country");
					 user.gender = (String) returnObj.get("gender");
					 user.bloodtype =  (String) returnObj.get("bloodtype");
					 // Friends and their count come before games and their count, matching the
					 // delegate's parameter order.
					 mDelegate.onSuccess(user, friends, friends_count, games, games_count);
					 mContext = null;
					 mDelegate = null;
				 }
				 else
				 {
					 String code = ""; 
					 String msg = "";
					 // A result or resultmsg key means the service answered with its own error;
					 // the message is element 1 of the token list built from resultmsg with the
					 // "|" token.
					 if(returnObj.containsKey("result") || returnObj.containsKey("resultmsg"))
					 {
						 code = (String) returnObj.get("result");
						 try
						 {
							msg = Util.stringToArrayListByToken((String)returnObj.get("resultmsg"), "|").get(1);
						 }
						 catch(Exception e)
						 {
							 // When resultmsg is missing or yields no element 1, a localized
							 // network-offline string is used instead; this reads mContext, so it
							 // must still be set here.
							 msg = mContext.getResources().getString(Resource.R("R.string.HUB_ERRORMSG_NETWORK_OFFLINE"));
						 }
					 }
					 else if(returnObj.containsKey("errorcode") || returnObj.containsKey("errormsg"))
					 {
						// Otherwise the errorcode and errormsg keys are used; when none of the
						// four keys is present, code and message stay empty strings.
						code = (String) returnObj.get("errorcode");
						msg = (String) returnObj.get("errormsg");
					}
					  
					 // The raw result map is passed along so the delegate can read fields beyond
					 // code and message.
					 mDelegate.onFail(returnObj, code, msg);
				     mContext = null;
					 mDelegate = null;
 }
			}
		}).start();
	}
}
