/*
 * Lazily created singleton that reports a user's connection status and sends updates through
 * RosemaryWSUpdate. changeStatus turns the service reply into the delegate's success or failure
 * callback. update passes the time of the previous update, or of construction, and then resets it.
 */
package com.daldavel.hub.api;

import com.daldavel.hub.api.async.AsyncDelegateBasic;
import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.rosemary.RosemaryWSUpdate;
import com.daldavel.hub.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class CSHubUpdate {

	static private CSHubUpdate sInstance = null;
	/**
	 * Start time sent by the next update call. It is set at construction and again after each
	 * update.
	 */
	private Date date   = new Date();
	
	private CSHubUpdate()
	{
	}
	
	public static CSHubUpdate getInstance() 
	{		
		if (sInstance == null) {
			sInstance = new CSHubUpdate();
		}
		
		return sInstance;
	}
	
	public void changeStatus(CurrentUser currentUser, boolean isConnect, AsyncDelegateBasic mDelegate)
	{
		RosemaryWSUpdate rUpdate = new RosemaryWSUpdate();
		HashMap<String, String> returnObj = rUpdate.statusChange(currentUser, isConnect);
		
	    // Disconnecting always reports success whatever the reply holds. Connecting succeeds only
	    // when result equals "100".
	    if(!isConnect) {
	    	mDelegate.onSuccess(returnObj);
	    } else if(returnObj.containsKey("result") && returnObj.get("result").equals("100")==true){
	    	mDelegate.onSuccess(returnObj);
	    } else {
			String resultCode = "";
			String resultText = "";
			// Either key selects this branch, so resultCode is null when only resultmsg is
			// present.
			if(returnObj.containsKey("result") || returnObj.containsKey("resultmsg")) 
	    	{
				resultCode = returnObj.get("result");
				try
				{
					// the message text follows the first "|" in resultmsg
					ArrayList<String> resultList = Util.stringToArrayListByToken(returnObj.get("resultmsg"), "|");
					// If the list has fewer than two elements, get(1) throws, the exception is
					// swallowed, and resultText stays empty.
					resultText = resultList.get(1);
				}catch (Exception e)
				{
					
				}
    		}else if(returnObj.containsKey("errorcode") || returnObj.containsKey("errormsg"))
    		{
    			resultCode = returnObj.get("errorcode");
    			resultText = returnObj.get("errormsg");
    		} 
			// When the reply has none of the four keys, onFail gets an empty code and empty text.
			mDelegate.onFail(returnObj, resultCode, resultText);
	    }
	}
	
	public void update(CurrentUser currentUser)
	{
		RosemaryWSUpdate rWSupdate = new RosemaryWSUpdate();
		rWSupdate.update(currentUser, this.date);
		// Reset only after the call, so the next update sends this moment as its start.
		this.date = new Date();
	}
	
}
