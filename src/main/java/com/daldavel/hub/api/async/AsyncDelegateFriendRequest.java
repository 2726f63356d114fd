/*
 * Callback contract for sending a friend request: success, two already-requested outcomes in
 * either direction, or failure with code and message.
 */
package com.daldavel.hub.api.async;

public interface AsyncDelegateFriendRequest 
{
	public void onSuccess(String opponentuid);
	
	public void onAlreadyRequestFriendToMe(String opponentuid, String friendtype);
	
	public void onAlreadyRequestFriendToYou(String opponentuid);
	
	public void onFail(Object returnObj, String code, String message);
}
