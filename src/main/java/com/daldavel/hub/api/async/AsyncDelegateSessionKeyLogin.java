/*
 * Callback contract for session-key login, delivering the current user or a failure code and
 * message.
 */
package com.daldavel.hub.api.async;

import com.daldavel.hub.api.resource.CurrentUser;

public interface AsyncDelegateSessionKeyLogin
{
	public void onSuccess(CurrentUser currentuser);
	public void onFail(Object returnObj, String code, String message);
}
