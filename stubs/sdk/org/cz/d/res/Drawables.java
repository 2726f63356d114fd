/*
 * Plain stand-in for the ad/offer SDK's class org.cz.d.res.Drawables: the SDK's built-in icons,
 * drawn as plain shapes. 48 is the close icon, the only one used.
 */
package org.cz.d.res;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import org.cz.d.DeviceUtil;

public class Drawables {
	public static final int CLOSE = 48;

	public static Drawable get(Context context, int id) {
		if (id != CLOSE)
			return null;
		GradientDrawable close = new GradientDrawable();
		close.setShape(GradientDrawable.OVAL);
		close.setColor(0xffd04040);
		int size = DeviceUtil.dpToPx(context, 24);
		close.setSize(size, size);
		return close;
	}
}
