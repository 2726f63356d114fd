package com.daldavel.hub.httpclient;

/**
 * Hands out the HTTP clients of the hub.
 */
public class HttpClient {

	/**
	 * A new client each call; RosemaryHttp keeps no state between requests.
	 */
	public static RosemaryHttp getRosemaryHttp() {
		// Nothing is cached here, so each caller owns the client it gets.
		return new RosemaryHttp();
	}
}
