/*
 * Plain stand-in for the ad/offer SDK's class org.cz.d.ServerConfig. The SDK's offer server is
 * not part of this build; URL is where its pages are asked for.
 */
package org.cz.d;

public class ServerConfig {
	public static String URL = "http://127.0.0.1/";
}
