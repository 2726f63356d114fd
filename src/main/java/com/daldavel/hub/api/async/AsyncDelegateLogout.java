/*
 * Callback contract for logout, delivering user info or failure details.
 */
package com.daldavel.hub.api.async;

import com.daldavel.hub.api.resource.User;

public interface AsyncDelegateLogout
{	
	public void onSuccess(User userinfo);
	public void onFail(Object returnObj, String code, String message);
}
