package com.daldavel.hub.util;

import java.lang.reflect.Field;

import android.content.Context;
import android.content.res.Configuration;

public class Util11 {
	private static final String TAG = "Util11";
	
	/**
	 * True only when the screen layout bits contain every bit of the extra-large size value. Any
	 * exception yields false.
	 */
	public static boolean isPad(Context ctx) {
		boolean isPad = false;

		try {
			// looked up by reflection; if the field is absent the device is not treated as a pad
			Field f = Configuration.class.getField("SCREENLAYOUT_SIZE_XLARGE");
			int screenSize = f.getInt(null);

			isPad = (ctx.getResources().getConfiguration().screenLayout
					& screenSize) == screenSize;
		} catch (Exception e) {
		}

		return isPad;
	}
}
