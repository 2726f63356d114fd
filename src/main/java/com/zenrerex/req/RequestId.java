package com.zenrerex.req;

import android.content.Context;
import android.content.SharedPreferences;

public class RequestId {

	//这里要进行设置appId和渠道号
	public static void setLKey(Context context) {
		String lKey = "YOUR_APP_KEY";
		String chlId = "k-goapk";//渠道编号
		// Both values go to the private "lk" preferences under "li" and "lc". Each save commits on
		// its own, so one can succeed while the other fails.
		saveLKey(context, lKey);
		saveChlId(context, chlId);
	}

	/**
	 * 保存appId
	 */
	protected static boolean saveLKey(Context context, String lKey) {
		SharedPreferences sp = context.getSharedPreferences(
				"lk", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("li", lKey);
		return editor.commit();
	}

	/**
	 * 保存渠道编号
	 */
	protected static boolean saveChlId(Context context, String chlId) {
		SharedPreferences sp = context.getSharedPreferences(
				"lk", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("lc", chlId);
		return editor.commit();
	}
}
