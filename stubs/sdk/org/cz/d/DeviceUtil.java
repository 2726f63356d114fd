/*
 * Plain stand-in for the ad/offer SDK's class org.cz.d.DeviceUtil.
 */
package org.cz.d;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceUtil {
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	// The IMSI is closed to apps since Android 10; its MCC+MNC part is what stays readable.
	public static String getSubscriberId(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimOperator();
	}

	// The app id that com.zenrerex.req.RequestId.setLKey saves.
	public static String getAppId(Context context) {
		return context.getSharedPreferences("lk", Context.MODE_PRIVATE).getString("li", "");
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static int dpToPx(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static PanelSettings getConfig(Context context) {
		PanelSettings.current = PanelSettings.get(context, 0);
		PanelSettings.headerTitle = PanelSettings.current.title;
		return PanelSettings.current;
	}

	public static boolean parseFlag(int flag) {
		return flag == 1;
	}

	public static int getOrientation(Context context) {
		return context.getResources().getConfiguration().orientation;
	}
}
