/*
 * Callback contract for a friend profile request: success delivers the user, a friend list and
 * played games, each list followed by its count, while failure delivers a code and message.
 */
package com.daldavel.hub.api.async;

import com.daldavel.hub.api.resource.GameItem;
import com.daldavel.hub.api.resource.User;

import java.util.ArrayList;

public interface AsyncDelegateFriendProfile 
{
	public void onSuccess(final User user, final ArrayList<User> friendlist, final int friendcount, final ArrayList<GameItem> playedgames, final int playedgamescount);
	public void onFail(Object returnObj, final String code, final String message); 
}
