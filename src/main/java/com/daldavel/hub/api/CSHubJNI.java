/*
 * Declares a static init method whose body is empty.
 */
package com.daldavel.hub.api;

public class CSHubJNI {
	public static void init() {
		
	}
}
