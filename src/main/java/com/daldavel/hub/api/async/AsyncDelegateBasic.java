/*
 * Callback contract reporting an untyped result, or a failure with code and message.
 */
package com.daldavel.hub.api.async;

public interface AsyncDelegateBasic
{	
	public void onSuccess(Object returnObj);
	public void onFail(Object returnObj, String code, String message);
}
