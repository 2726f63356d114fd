/*
 * Plain stand-in for the ad/offer SDK's class org.cz.d.KAM: the activity that opens an app's page.
 */
package org.cz.d;

public class KAM {
	public static Class<?> mKzActivity = KActivity.class;
}
