/*
 * Fetches stored user info on a background thread and returns only the nickname and email, in a
 * new User. getUserInfo takes no user argument, so request needs no parameters. On failure, the
 * code and message come from result and resultmsg, or from errorcode and errormsg.
 */
package com.daldavel.hub.api.async;

import android.content.Context;

import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.rosemary.RosemaryWSAuth;
import com.daldavel.hub.util.Util;

import java.util.HashMap;

public class AsyncLastLoginInfo
{
	Context mContext;
	AsyncDelegateLastLoginInfo mDelegate;
	
	public AsyncLastLoginInfo(Context context, AsyncDelegateLastLoginInfo delegate)
	{
		mContext = context;
		mDelegate = delegate;
	}
	
	public void request()
	{
		new Thread(new Runnable() {
			@Override
			public void run() 
			{
				final RosemaryWSAuth rosemaryWSAuth = new RosemaryWSAuth();
				
				final HashMap<String, String> returnObj = rosemaryWSAuth.getUserInfo();
				if(returnObj.containsKey("result") && returnObj.get("result").equals("100"))
				{
					final User user = new User();
					user.nickname = returnObj.get("nickname");
					user.email = returnObj.get("email");
					// Fields other than nickname and email stay at the User defaults.
					mDelegate.onSuccess(user);
				}
				else
				{
					String code = ""; 
					String msg = "";
					if(returnObj.containsKey("result") || returnObj.containsKey("resultmsg"))
					 {
						 code = returnObj.get("result");
						 try
						 {
							// If resultmsg is missing or has no element 1, the exception is
							// swallowed and the message stays empty; there is no localized
							// fallback here.
							msg = Util.stringToArrayListByToken(returnObj.get("resultmsg"), "|").get(1);
						 }
						 catch(Exception e)
						 {
						 }
					 }
					 else if(returnObj.containsKey("errorcode") || returnObj.containsKey("errormsg"))
					 {
						// With none of the four keys present, both strings stay empty.
						code = returnObj.get("errorcode");
						msg = returnObj.get("errormsg");
					  }
				     mDelegate.onFail(returnObj, code, msg);
				}
			
			}
		}).start();
	}
}
