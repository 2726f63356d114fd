/*
 * Plain stand-in for the ad/offer SDK's class org.djf.d.JM: the offer wall's more-offers page, whose
 * content comes from the SDK's offer server, which is not rebuilt.
 */
package org.djf.d;

import android.app.Activity;

public class JM extends Activity {
}
