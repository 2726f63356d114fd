/*
 * Keeps one process-wide hub instance that holds the host activity, its settings, its delegate, a
 * handler on a background looper thread and the logged-in user. initialize creates that instance
 * once, and getInstance returns null until it has run. The constructor starts the looper thread
 * and builds a Rosemary object from the settings fields. validateManifest checks that the app
 * declares the required activities with orientation config changes and holds the internet
 * permission. Login and logout replace the current user and report each change to the delegate,
 * while the static helpers build the device ID, platform and device strings and log only in debug
 * mode.
 */
package com.daldavel.hub.internal;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import com.daldavel.hub.activity.ActivityFriends;
import com.daldavel.hub.api.CSHubDelegate;
import com.daldavel.hub.api.CSHubSettings;
import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.rosemary.Rosemary;
import com.daldavel.hub.util.Util;

import java.util.concurrent.CountDownLatch;

public class CSHubInternal {

	private static final String TAG = "CSHubInternal";
	
	private static CSHubInternal sInstance = null;
	private Activity mActivity = null;
	private CurrentUser mCurrentUser = null;
	
	CSHubSettings settings = null;
	CSHubDelegate mDelegate = null;
	
	private Handler mMainThreadHandler = null;
	
	public Rosemary rosemary = null;
	
	/**
	 * Blocks until the looper thread has created its handler, so mMainThreadHandler is set when
	 * construction returns. If the wait is interrupted, the interrupt flag is restored and
	 * construction goes on, possibly before the handler exists.
	 */
	public CSHubInternal(Activity activity, CSHubSettings settings) {
		mActivity = activity;

		this.settings = settings;
		
		// The handler is created on this new thread, so posted work runs on its Looper. The
		// constructor waits until the thread has set the field.
		final CountDownLatch handlerReady = new CountDownLatch(1);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				mMainThreadHandler = new Handler();
				handlerReady.countDown();
				// Looper.loop keeps this thread alive to run posted messages until its looper is
				// quit.
				Looper.loop();
			}
        }).start();
		try {
			handlerReady.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
        
		// settings must not be null here, since each of its fields is read directly.
		rosemary = new Rosemary(settings.gameIndex, settings.appid, settings.udid, 
								settings.platform, settings.device, 
								settings.apiDefaultVersion, settings.apiParticularVersion, settings.apiCountryCode);
	}
	
	public static CSHubInternal getInstance() {
		return sInstance;
	}

	/**
	 * Reads the handler from the singleton rather than from this object, so initialize must have
	 * run first.
	 */
	public Handler getMainHandler() {
		return sInstance.mMainThreadHandler;	
	}
	
	public Activity getMainActivity() {
		return mActivity;
	}
	
	public CSHubDelegate getDelegate() {
		return mDelegate;
	}
	
	public CSHubSettings getSettings() {
		return settings;
	}
	
	/**
	 * Only the first call creates the instance and returns true. Later calls return false and keep
	 * the first activity, settings and delegate. The delegate is assigned after construction, so
	 * it is still null while the constructor runs.
	 */
	public static boolean initialize(Activity activity, CSHubSettings settings, CSHubDelegate delegate) {
		boolean result = false;
		if (sInstance == null) {

			sInstance = new CSHubInternal(activity, settings);
			
			sInstance.mDelegate = delegate;
			
			result = true;
		}
		return result;
	}
	
	/**
	 * Returns false at the first problem it finds. A missing package or activity is logged, but a
	 * missing permission returns false without logging here.
	 */
	public static boolean validateManifest(Context applicationContext) {
		
		PackageManager pm = applicationContext.getPackageManager();
		String packageName = applicationContext.getPackageName();
		int flags = PackageManager.GET_ACTIVITIES;

		PackageInfo packageInfo;
		try {
			packageInfo = pm.getPackageInfo(packageName, flags);
		} catch (PackageManager.NameNotFoundException e) {
			log(TAG, String.format("Couldn't find PackageInfo for %s.\n"
					+ "Please initialize OF with an Activity that lives in your root package.",
					packageName));
			return false;
		}

		String[] neededActivityInfo = new String[] {
			"com.daldavel.hub.activity.TabController",
			"com.daldavel.hub.activity.ActivityGroupHome",
			"com.daldavel.hub.activity.ActivityHome",
			"com.daldavel.hub.activity.ActivityJoin",
			"com.daldavel.hub.activity.ActivityJoinAdditional",
			"com.daldavel.hub.activity.ActivityLogin",
			"com.daldavel.hub.activity.ActivityMyInfo",
			"com.daldavel.hub.activity.ActivityAccountEditEmail",
			"com.daldavel.hub.activity.ActivityAccountEditPhone",
			"com.daldavel.hub.activity.ActivityAccountEditRegion",
			"com.daldavel.hub.activity.ActivityAccountEditPassword",
			"com.daldavel.hub.activity.ActivityAccountEditBirthday",
			"com.daldavel.hub.activity.ActivityAccountEditGender",
			"com.daldavel.hub.activity.ActivityGroupGames",
			"com.daldavel.hub.activity.ActivityGames",
			"com.daldavel.hub.activity.ActivityGamesDesc" 
			
		};
		
		for (String name : neededActivityInfo) {
			boolean found = false;
			for (ActivityInfo ai : packageInfo.activities) {
				if (!ai.name.equals(name))
					continue;
				
				String label = ai.loadLabel(pm).toString();
				if (label != null)
					log("mj", "Label : " + label);
				
				// For example, if TabController is declared without orientation in its
				// configChanges, the method returns false at this point and skips every later
				// name.
				if ((ai.configChanges & ActivityInfo.CONFIG_ORIENTATION) == 0) {
					log(TAG, String.format("ActivityInfo for %s " +
                            "has the wrong configChanges.\n" +
			                "Please consult README.txt for the correct configuration.", 
					name));
					
					return false;
				}
				
				found = true;
				break;
			}
			
			if (!found) {
				log(TAG, String.format("Couldn't find ActivityInfo for %s.\n" +
					"Please consult README.txt for the correct configuration.", 
					name));
				return false;
			}
		}
		
		String[] neededPermissionInfo = new String[] {
				"android.permission.INTERNET", 
		};
		
		for (String permissionName : neededPermissionInfo) {
			if (Util.noPermission(permissionName, applicationContext)) {
				return false;
			}
		}
		
		return true;
	}
	
	
	/* -------- Login -------- */
	
	public CurrentUser getCurrentUser() {
		return mCurrentUser;
	}
	
	public boolean isUserLoggedIn() {
		return getCurrentUser() != null;
	}
	
	/**
	 * user must not be null, since its clone is taken for the delegate.
	 */
	public void loginUser(CurrentUser user) {
		mCurrentUser = user;
		
		mDelegate.userLoggedIn(user.getClone());
	}
	
	/**
	 * With no current user, isTemp throws NullPointerException and the method returns. The finally
	 * block still runs, so the delegate receives userLoggedOut(null) and the friends flag is
	 * cleared in every case. A temporary user is also reported to the delegate as null.
	 */
	public void logoutUser() {
		User before = null;
		try {
			if(!mCurrentUser.isTemp())
				before = mCurrentUser.getClone();
			mCurrentUser = null;
		} catch (NullPointerException e) {
			return;
		} finally {
			mDelegate.userLoggedOut(before);
			ActivityFriends.isInitInUserLoggin = false;
		}
	}
	
	private CurrentUser lastLoggedInUser() {
		return null;
	}

	/**
	 * For an ID of "abc" this returns "android-id-abc". A null ID is returned unchanged as null.
	 */
	public static String getUDID(Context ctx) {
		String androidID = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The known shared ID value is returned without the prefix
		if (androidID != null && !androidID.equals("9774d56d682e549c"))
			return "android-id-" + androidID;
		else
			return androidID;
	}
	
	private static String getModelString() {
		return "p(" + Build.PRODUCT + ")"
			 + "m(" + Build.MODEL   + ")";
	}
	
	private static String getOSVersionString() {
		return "v(" + Build.VERSION.RELEASE + " ("+ Build.VERSION.INCREMENTAL + "))";
	}
	
	private static String getScreenInfo(Context ctx) {
	    DisplayMetrics displayMetrics = Util.getDisplayMetrics(ctx);
	    // density is printed with %f, so it shows six decimals, for example 2.000000.
	    return String.format("%dx%d (%f dpi)", displayMetrics.widthPixels, displayMetrics.heightPixels, displayMetrics.density);
	}
	
	public static String getPlatform(Context ctx) {
		String ret = "Android" + getOSVersionString();
		return ret;
	}
	
	/**
	 * The result reads like p(product)m(model)s(1080x1920 (3.000000 dpi)).
	 */
	public static String getDevice(Context ctx) {
		String ret = getModelString() + "s(" + getScreenInfo(ctx) + ")";
		return ret;
	}
	
	/**
	 * Nothing is written unless debug mode is on, and a null message is logged as "(null)"
	 * instead.
	 */
	public static void log(String t, String m) {
		if(CSHubSettings.isDebugMode()){
			String msg = (m == null) ? "(null)" : m;
			Log.v(t, msg);
		}
	}
	
}
