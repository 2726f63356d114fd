/*
 * Plain stand-in for the ad/offer SDK's class org.cz.d.SdkInfo.
 */
package org.cz.d;

public class SdkInfo {
	public static final String VERSION = "1.0";
}
