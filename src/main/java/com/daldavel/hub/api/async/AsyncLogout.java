/*
 * Logs out the user that CSHubInternal holds as current on a background thread and reports the
 * outcome to a delegate.
 */
package com.daldavel.hub.api.async;

import android.content.Context;

import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.rosemary.RosemaryWSAuth;
import com.daldavel.hub.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class AsyncLogout
{
	Context mContext;
	AsyncDelegateLogout mDelegate;
	
	public AsyncLogout( Context context, AsyncDelegateLogout delegate ) {
		this.mContext = context;
		this.mDelegate = delegate;
	}
	
	public void request() {
		
		Thread t = new Thread(new Runnable(){
			public void run(){
				
				CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
				
				RosemaryWSAuth auth = new RosemaryWSAuth();
				
				// With no current user a new CurrentUser is passed, so setLogout never receives
				// null and the delegate is still called.
				if(currentUser == null)
				{
					currentUser = new CurrentUser();
				}
					
				HashMap<String, String> returnObj = auth.setLogout(currentUser);
				if (returnObj.containsKey("result") && returnObj.get("result").equals("100")) {
					mDelegate.onSuccess(currentUser);
				} else {
					String resultCode = "";
					String resultMessage = "";
					if( returnObj.containsKey("result") || returnObj.containsKey("resultmsg") ) {
						resultCode = returnObj.get("result");
						try {
							// Unlike login, a resultmsg without a second "|" token leaves
							// resultMessage empty instead of using a localized fallback.
							ArrayList<String> errorMsgList = Util.stringToArrayListByToken(returnObj.get("resultmsg"), "|");
							resultMessage = errorMsgList.get(1);
						} catch( Exception e ) {
						}					
					} else if( returnObj.containsKey("errorcode") || returnObj.containsKey("errormsg") ) {
						resultCode = returnObj.get("errorcode");
						resultMessage = returnObj.get("errormsg");
					}
					
					// This class keeps its context and delegate after the callback; nothing here
					// clears them.
					mDelegate.onFail( returnObj, resultCode, resultMessage );
				}
			}
		});
		t.start();
	}
}
