/*
 * Keeps one process-wide temporary account, made of a nickname, password and uid, stored as a
 * single '&'-joined string under LocalStorage.KEY_TEMP_USER. getInstance creates the singleton and
 * loads any stored account into tempCurrentUser. join makes a password, registers it through
 * RosemaryWSAuth on a background thread, then saves and reloads the record before calling the
 * delegate. login reads the stored record and hands its nickname and password to AsyncLogin. While
 * the lock flag is set, login, join and remove return false and do nothing.
 */
package com.daldavel.hub.api.resource;

import android.content.Context;

import com.daldavel.hub.api.async.AsyncDelegateLogin;
import com.daldavel.hub.api.async.AsyncLogin;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.rosemary.RosemaryWSAuth;
import com.daldavel.hub.util.Util;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;

public class TempUser {

	private static TempUser sInstance = null;

	/**
	 * Written by the worker thread started in join and read by isExist and getUniqueUserId from
	 * other threads, which is why it is volatile.
	 */
	private volatile TempCurrentUser tempCurrentUser = null;
	/**
	 * Kept on the singleton; setLock and isLock always go through getInstance, so every caller
	 * sees the same flag.
	 */
	private boolean isLock = false;
	
	private class TempCurrentUser {
		
		private String uid;
		private String nickname;
		private String pw;
		
		public TempCurrentUser(String uid, String nickname, String pw) {
			this.uid = uid;
			this.nickname = nickname;
			this.pw = pw;
		}
	}

	private TempUser() {
	}

	public static TempUser getInstance() {
		if (TempUser.sInstance == null) {
			TempUser.sInstance = new TempUser();
			TempUser.sInstance.tempCurrentUser = TempUser.sInstance.load();
		}
		return TempUser.sInstance;
	}
	
	public String getUniqueUserId() {
		try {
			// Returns null when there is no singleton or no account is loaded; a null
			// tempCurrentUser makes the field access throw, and the catch turns that into null.
			return sInstance != null ? sInstance.tempCurrentUser.uid : null;
		}
		catch (NullPointerException e) {
		}
		
		return null;
	}

	private boolean save(TempCurrentUser tempCurrentUser) {
		boolean result = false;

		Context ctx = CSHubInternal.getInstance().getMainActivity();
		if (ctx == null)
			return result;

		String nickname = tempCurrentUser.nickname;
		String pw = tempCurrentUser.pw;
		String uid = tempCurrentUser.uid;
		
		// The stored layout is nickname&pw&uid, and load reads the fields back by position, so the
		// two orders must match; for example "guest&abcd&42" loads as nickname guest, pw abcd, uid
		// 42.
		String value = nickname + "&" + pw + "&" + uid;
		// The same encryption setting is applied before this write and before the read in load, so
		// the value read back matches the one written.
		LocalStorage.setEncrytion(true);
		LocalStorage.setDataValueWithKey(ctx, LocalStorage.KEY_TEMP_USER, value);
		result = true;
		return result;
	}

	public TempCurrentUser load() {
		TempCurrentUser tcu = null;

		Context ctx = CSHubInternal.getInstance().getMainActivity();
		if (ctx == null)
			return tcu;

		// With no stored record this returns null, so isExist stays false after getInstance.
		if (!LocalStorage.isKeysExist(ctx, LocalStorage.KEY_TEMP_USER))
			return tcu;

		LocalStorage.setEncrytion(true);
		String userInfo = LocalStorage.getDataValueWithKey(ctx, LocalStorage.KEY_TEMP_USER);
		ArrayList<String> list = Util.stringToArrayListByToken(userInfo, "&");
		String nickname = list.get(0);
		String pw = list.get(1);
		String uid = list.get(2);
		tcu = new TempCurrentUser(uid, nickname, pw);
		return tcu;
	}

	public boolean isExist() {
		return tempCurrentUser != null;
	}

	public boolean remove() {
		boolean result = false;

		if (isLock())
			return result;

		Context ctx = CSHubInternal.getInstance().getMainActivity();
		// The in-memory account is cleared before the stored one, so isExist is false as soon as
		// this runs.
		tempCurrentUser = null;
		LocalStorage.removeDataValueWithKey(ctx, LocalStorage.KEY_TEMP_USER);
		result = true;
		return result;
	}
	
	public void setLock(boolean isLock) {
		TempUser.getInstance().isLock = isLock;
	}
	
	public boolean isLock() {
		return TempUser.getInstance().isLock;
	}
	public boolean login(AsyncDelegateLogin mDelegate) {
		boolean result = false;

		if (isLock())
			return result;

		Context ctx = CSHubInternal.getInstance().getMainActivity();
		// Reads the record from storage, not from tempCurrentUser, and returns false without any
		// request when nothing is stored.
		TempCurrentUser tcu = load();
		String nickname = "", pw = "";
		if (tcu != null) {
			nickname = tcu.nickname;
			pw = tcu.pw;
		} else
			return result;

		AsyncLogin asyncLogin = new AsyncLogin(ctx, mDelegate);
		asyncLogin.request(nickname, pw, true);
		// True only means the request was issued; the login outcome is reported through mDelegate.
		result = true;
		return result;
	}

	/**
	 * Both callbacks run on the worker thread started by join, not on the caller's thread.
	 */
	public interface AsyncDelegateJoinTempUser {
		public void onSuccess(String uid, String nickname, String pw);
		public void onFail(Object returnObj, String errorcode, String errormsg);
	}
	
	public boolean join(final AsyncDelegateJoinTempUser mDelegate) {
		boolean result = false;

		if (isLock())
			return result;

		StringBuffer sb = new StringBuffer();
		String udid = CSHubInternal.getUDID(CSHubInternal.getInstance().getMainActivity());
		String pw;
		try {
			byte[] udidBytes = udid.getBytes("UTF-8");
			// The seed is the UTF-8 bytes of the device id followed by 32 random bytes; a 16-byte
			// id gives a 48-byte seed. The random part gives the same device a different password
			// on each join.
			byte[] seed = new byte[udidBytes.length + 32];
			System.arraycopy(udidBytes, 0, seed, 0, udidBytes.length);
			byte[] random = new byte[32];
			new SecureRandom().nextBytes(random);
			System.arraycopy(random, 0, seed, udidBytes.length, random.length);
			pw = Util.getMD5Hash(seed);
			// Pads a hash string shorter than 4 characters; a 3-character result becomes 7
			// characters long.
			if (pw.length() < 4) {
				pw += "0000";
			}
		} catch (UnsupportedEncodingException e) {
			return result;
		}

		final String pw_ = pw;
		// The network call runs off the caller's thread, so join returns true at once and reports
		// the result later through mDelegate.
		new Thread(new Runnable() {

			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				RosemaryWSAuth rwa = new RosemaryWSAuth();
				HashMap<String, String> returnObj = rwa.setTempJoin(pw_);
				// Only a "result" value of "100" counts as success; anything else goes to the
				// error branch.
				if(returnObj.containsKey("result") && returnObj.get("result").equals("100")) {
					CurrentUser cu = new CurrentUser();
					cu.uid = returnObj.get("uid");
					cu.nickname = returnObj.get("nickname");
					
					tempCurrentUser = new TempCurrentUser(cu.uid, cu.nickname, pw_);
					// The account is saved and then loaded again, so tempCurrentUser holds exactly
					// what was stored before onSuccess runs.
					boolean ret = save(tempCurrentUser);
					
					if(ret) {
						tempCurrentUser = load();
						mDelegate.onSuccess(cu.uid, cu.nickname, pw_);
					} else {
						mDelegate.onFail(returnObj, null, null);
					}
					
				} else {
					String errorcode = "";
					String errormsg = "";
					
					// Handles two error shapes. With result/resultmsg, the message is the second
					// '|'-separated piece, so "x|y" gives "y", and a failed split leaves it empty.
					// Otherwise errorcode and errormsg are used as they are.
					if (returnObj.containsKey("result") || returnObj.containsKey("resultmsg")) {
						errorcode = returnObj.get("result");
						try {
							ArrayList<String> errorInfo = Util.stringToArrayListByToken(returnObj.get("resultmsg"), "|");
							errormsg = errorInfo.get(1);
						} catch (Exception e) {
						}
					} else if (returnObj.containsKey("errorcode") || returnObj.containsKey("errormsg")) {
						errorcode = returnObj.get("errorcode");
						errormsg = returnObj.get("errormsg");
					}

					mDelegate.onFail(returnObj, errorcode, errormsg);
				}
			}
		}).start();

		result = true;
		return result;
	}
}
