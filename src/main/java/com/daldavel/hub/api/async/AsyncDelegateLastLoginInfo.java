/*
 * Callback contract delivering user info, or a failure with code and message.
 */
package com.daldavel.hub.api.async;

import com.daldavel.hub.api.resource.User;

public interface AsyncDelegateLastLoginInfo 
{
	public void onSuccess(User userinfo);
	
	public void onFail(Object returnObj, String code, String message);
}
