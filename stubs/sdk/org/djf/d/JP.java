/*
 * Plain stand-in for the ad/offer SDK's class org.djf.d.JP: the offer wall's points page, whose
 * content comes from the SDK's offer server, which is not rebuilt.
 */
package org.djf.d;

import android.app.Activity;

public class JP extends Activity {
}
