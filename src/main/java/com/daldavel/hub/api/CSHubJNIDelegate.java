/*
 * Callbacks that take an integer callback id with a status, or an integer event type.
 */
package com.daldavel.hub.api;

public interface CSHubJNIDelegate {
	void callHubCallback(int callbackId, int status);
	void callHubEventCallback(int eventType);
}
