package com.daldavel.hub.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Static helpers shared by the hub: hashing, Base64, bitmaps, files and device information.
 */
public class Util {

	/**
	 * Lower-case hex MD5 of the bytes, always 32 characters.
	 */
	public static String getMD5Hash(byte[] data) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(data);
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Two digits per byte, zero padded: 0x0a gives 0a, so 16 bytes always give 32
				// characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Reached only when the platform has no MD5.
			return "";
		}
	}

	/**
	 * Base64 without line breaks, so the text fits on one line of the request XML.
	 */
	public static byte[] encodeBase64(byte[] data) {
		return Base64.encode(data, Base64.NO_WRAP);
	}

	public static byte[] decodeBase64(byte[] data) {
		// DEFAULT also accepts line-wrapped input; malformed Base64 throws
		// IllegalArgumentException.
		return Base64.decode(data, Base64.DEFAULT);
	}

	/**
	 * Null when the file is missing or is no image.
	 */
	public static Bitmap decodeFile(File file) {
		return BitmapFactory.decodeFile(file.getPath());
	}

	/**
	 * PNG bytes of the bitmap; getBitmapFromByteArr and decodeFile read them back.
	 */
	public static byte[] getByteArrFromBitmap(Bitmap bitmap) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// PNG is lossless, so the quality 100 is ignored.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		return os.toByteArray();
	}

	public static Bitmap getBitmapFromByteArr(byte[] data) {
		// Null when the bytes are no image.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * A copy of the bitmap, same size, with rounded corners of the given radius; a border above 0
	 * frames the image in white, that many pixels wide.
	 */
	public static Bitmap setRoundedCornerBitmap(Bitmap bitmap, float radius, int border) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);

		if (border > 0) {
			paint.setColor(Color.WHITE);
			// The white shape fills the whole output first; the image drawn inset over it leaves a
			// border ring.
			canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
		}

		RectF inner = new RectF(border, border, width - border, height - border);
		Matrix matrix = new Matrix();
		// The whole bitmap is scaled into the inset rectangle, not cropped. Example: 100x100 with
		// border 4 draws it 92x92 from (4, 4).
		matrix.setRectToRect(new RectF(0, 0, width, height), inner, Matrix.ScaleToFit.FILL);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawRoundRect(inner, radius, radius, paint);
		return output;
	}

	/**
	 * Releases a view tree: backgrounds and images are dropped and groups emptied, so the
	 * bitmaps they held can be collected. The views must not be shown again.
	 */
	public static void recursiveRecycle(View root) {
		if (root == null)
			return;

		root.setBackgroundDrawable(null);
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			// Children are visited before removeAllViews, so the count stays valid through the
			// loop.
			int count = group.getChildCount();
			for (int i = 0; i < count; i++) {
				recursiveRecycle(group.getChildAt(i));
			}
			// An AdapterView does not support removeAllViews.
			if (!(root instanceof AdapterView)) {
				group.removeAllViews();
			}
		}
		if (root instanceof ImageView) {
			((ImageView) root).setImageDrawable(null);
		}
	}

	/**
	 * Splits on any character of token; empty parts are skipped, so "E|msg" gives [E, msg].
	 */
	public static ArrayList<String> stringToArrayListByToken(String str, String token) {
		ArrayList<String> list = new ArrayList<String>();
		StringTokenizer st = new StringTokenizer(str, token);
		while (st.hasMoreTokens()) {
			list.add(st.nextToken());
		}
		return list;
	}

	/**
	 * The file's bytes; a file that does not exist gives an empty array.
	 */
	public static byte[] getByteArrayFromFile(File file) throws IOException {
		// Only a missing file gives the empty array; read failures throw.
		if (!file.exists())
			return new byte[0];

		// Closed in finally, even when reading throws.
		FileInputStream is = new FileInputStream(file);
		try {
			return readAll(is);
		} finally {
			is.close();
		}
	}

	/**
	 * Deletes the folder with everything in it.
	 */
	public static void deleteFolder(File folder) {
		File[] files = folder.listFiles();
		// listFiles gives null for a non-directory or unreadable folder; then only the folder
		// itself is deleted.
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory())
					deleteFolder(f);
				else
					f.delete();
			}
		}
		folder.delete();
	}

	/**
	 * The UTF-8 text of a raw resource.
	 */
	public static String getStringFromRawTxt(Context ctx, int resId) {
		InputStream is = ctx.getResources().openRawResource(resId);
		try {
			// The nested try makes a failure of close also return an empty string.
			try {
				return new String(readAll(is), "UTF-8");
			} finally {
				is.close();
			}
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * Two-letter country code of the SIM, else of the network, else of the default locale.
	 */
	public static String getDeviceCountryCode(Context ctx) throws IOException {
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		String code = null;
		if (tm != null) {
			code = tm.getSimCountryIso();
			// Codes of any other length fall through to the next source. Telephony codes are lower
			// case, locale codes upper case.
			if (code == null || code.length() != 2)
				code = tm.getNetworkCountryIso();
		}
		if (code == null || code.length() != 2)
			code = Locale.getDefault().getCountry();
		return code;
	}

	/**
	 * True when both bitmaps have the same size, config and pixels.
	 */
	public static boolean isEqualOfBitmap(Bitmap a, Bitmap b) {
		return a.sameAs(b);
	}

	public static boolean noPermission(String permissionName, Context ctx) {
		// True when the permission is NOT granted to the caller or this app.
		return ctx.checkCallingOrSelfPermission(permissionName) != PackageManager.PERMISSION_GRANTED;
	}

	public static DisplayMetrics getDisplayMetrics(Context ctx) {
		return ctx.getResources().getDisplayMetrics();
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// Read in 4 KB chunks until read returns -1 at the end of the stream.
		byte[] buf = new byte[4096];
		int n;
		while ((n = is.read(buf)) != -1) {
			os.write(buf, 0, n);
		}
		return os.toByteArray();
	}
}
