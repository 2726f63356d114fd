/*
 * Plain stand-in for the ad/offer SDK's class org.cz.d.ChannelUtil.
 */
package org.cz.d;

import android.content.Context;

public class ChannelUtil {
	// The channel that com.zenrerex.req.RequestId.setLKey saves.
	public static String getChannel(Context context) {
		return context.getSharedPreferences("lk", Context.MODE_PRIVATE).getString("lc", "");
	}
}
