/*
 * Callback contract for accept, cancel, deny or remove actions on a friend request; every callback
 * except failure receives the action type back, and two of them report the service's conflict
 * codes.
 */
package com.daldavel.hub.api.async;

import com.daldavel.hub.api.CSHubType;

public interface AsyncDelegateFriendRequestAction 
{
	public void onSuccess(String opponentuid, final CSHubType.HubFriendRequestActionType type);
	
	public void onAlreadyAcceptBeforeCancel(String opponentuid, final CSHubType.HubFriendRequestActionType type, String friendtype);
	
	public void onAlreadyCancelBeforeAccept(String opponentuid, final CSHubType.HubFriendRequestActionType type);
	
	public void onFail(Object returnObj, String code, String message);
}
