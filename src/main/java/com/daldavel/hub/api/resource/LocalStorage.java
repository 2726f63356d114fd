package com.daldavel.hub.api.resource;

import android.content.Context;
import android.content.SharedPreferences;

import com.daldavel.hub.util.CryptoAES;

import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * The hub's key-value store in the HUB_SharedPreferences preferences file. Once setEncrytion(true)
 * is called, values are written AES-encrypted (keyed by the app's package name); reads then
 * decrypt, and a value stored plain before that is still read as it is.
 */
public class LocalStorage {

	public static final String HUB_SharedPreferences = "HUB_SharedPreferences";

	/**
	 * Folder of the downloaded images, under the app's cache directory.
	 */
	public static final String IMAGE_CACHE_DIR = "hub_image_cache";

	public static final String KEY_LAST_LOGIN_ID = "KEY_LAST_LOGIN_ID";
	public static final String KEY_JOIN_TMP_USERNAME = "KEY_JOIN_TMP_USERNAME";
	public static final String KEY_TEMP_USER = "KEY_TEMP_USER";

	/**
	 * Held in memory only, so it is false again in every new process until setEncrytion is called.
	 */
	private static boolean isEncryption = false;

	public static void setEncrytion(boolean encryption) {
		isEncryption = encryption;
	}

	private static SharedPreferences getPreferences(Context ctx) {
		return ctx.getSharedPreferences(HUB_SharedPreferences, Context.MODE_PRIVATE);
	}

	/**
	 * A null value stays null, which removes the key as putString does.
	 */
	private static String encode(Context ctx, String value) {
		if (!isEncryption || value == null)
			return value;
		try {
			// Failures become unchecked exceptions, so a write either stores an encrypted value or
			// throws.
			return new CryptoAES().encrypt(ctx.getPackageName(), value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static String decode(Context ctx, String value) {
		if (!isEncryption || value == null)
			return value;
		try {
			// A value written before encryption was on fails to decrypt and is returned as stored.
			return new CryptoAES().decrypt(ctx.getPackageName(), value);
		} catch (Exception e) {
			// stored before encryption was on
			return value;
		}
	}

	/**
	 * Null when the key is not stored.
	 */
	public static String getDataValueWithKey(Context ctx, String key) {
		return decode(ctx, getPreferences(ctx).getString(key, null));
	}

	public static void setDataValueWithKey(Context ctx, String key, String value) {
		// commit writes synchronously, so the value is on disk when this returns.
		getPreferences(ctx).edit().putString(key, encode(ctx, value)).commit();
	}

	public static void removeDataValueWithKey(Context ctx, String... keys) {
		SharedPreferences.Editor editor = getPreferences(ctx).edit();
		for (String key : keys) {
			editor.remove(key);
		}
		// All removals are applied together in one commit.
		editor.commit();
	}

	/**
	 * True when every key is stored.
	 */
	public static boolean isKeysExist(Context ctx, String... keys) {
		SharedPreferences prefs = getPreferences(ctx);
		for (String key : keys) {
			if (!prefs.contains(key))
				return false;
		}
		return true;
	}

	/**
	 * The values of all the keys; throws NoSuchElementException when one of them is not stored.
	 */
	public static HashMap<String, String> getHashDataValueWithKey(Context ctx, String... keys) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (String key : keys) {
			String value = getDataValueWithKey(ctx, key);
			// A null value removes its key on write, so null here can only mean the key is
			// missing.
			if (value == null)
				throw new NoSuchElementException(key);
			map.put(key, value);
		}
		return map;
	}

	/**
	 * All pairs go in one commit; a null value removes its key.
	 */
	public static void setHashValueWithKey(Context ctx, HashMap<String, String> values) {
		SharedPreferences.Editor editor = getPreferences(ctx).edit();
		for (Map.Entry<String, String> entry : values.entrySet()) {
			editor.putString(entry.getKey(), encode(ctx, entry.getValue()));
		}
		editor.commit();
	}
}
