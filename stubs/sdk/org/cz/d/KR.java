/*
 * Plain stand-in for the ad/offer SDK's class org.cz.d.KR: releases the SDK's resources when the
 * panel closes; the stand-ins hold none.
 */
package org.cz.d;

public class KR {
	public static void release() {
	}
}
