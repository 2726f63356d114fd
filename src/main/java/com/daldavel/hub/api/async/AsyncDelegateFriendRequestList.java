/*
 * Callback contract delivering pending friend requests as a user list, or a failure code and
 * message.
 */
package com.daldavel.hub.api.async;

import com.daldavel.hub.api.resource.User;

import java.util.ArrayList;

public interface AsyncDelegateFriendRequestList 
{
	public void onSuccess(ArrayList<User> userlist);
	
	public void onFail(Object returnObj, String code, String message);
}
