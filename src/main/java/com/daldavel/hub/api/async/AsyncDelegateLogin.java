/*
 * Callback contract for login, delivering the current user or a failure code and message.
 */
package com.daldavel.hub.api.async;

import com.daldavel.hub.api.resource.CurrentUser;

public interface AsyncDelegateLogin
{
	public void onSuccess(CurrentUser currentuser);
	public void onFail(Object returnObj, final String code, final String message);
}
