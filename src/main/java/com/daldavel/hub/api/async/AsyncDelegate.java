/*
 * Callback base whose success and failure hooks do nothing unless overridden.
 */
package com.daldavel.hub.api.async;

public abstract class AsyncDelegate 
{	
	public void onSuccess(Object returnObj)
	{
		
	}
	public void onFail(Object returnObj, String code, String message)
	{
		
	}
}
