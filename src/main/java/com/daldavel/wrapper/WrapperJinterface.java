package com.daldavel.wrapper;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.EditText;

import com.daldavel.HG.R;

/**
 * The Java side of the engine's interface: the screen size it renders at, the text input heights
 * it asks for, and the in-app purchase result sent back to it.
 */
public class WrapperJinterface {
	private static WrapperJinterface wrapperJinterface = new WrapperJinterface();

	// The GL context is kept on pause, so the renderer pauses and resumes the engine instead of
	// shutting it down.
	private static boolean texStoreEnable = true;
	private static int realScreenWidth = 0;
	private static int realScreenHeight = 0;

	private int textViewHeight;
	private int textViewMultiLineHeight;
	private boolean isAdditionalLine;
	private int[] pixel = new int[2];

	public static WrapperJinterface getInstance() {
		return wrapperJinterface;
	}

	public static boolean GetTexStoreEnable() {
		return texStoreEnable;
	}

	public static int GetRealScreenWidth() {
		return realScreenWidth;
	}

	public static int GetRealScreenHeight() {
		return realScreenHeight;
	}

	public void initialize() {
		textViewHeight = 0;
		textViewMultiLineHeight = 0;
		isAdditionalLine = false;
		// A fresh array, so an array handed out earlier by getPixel stops following later setPixel
		// calls.
		pixel = new int[2];
	}

	/** Reads the screen's size; the game runs in landscape, so the longer side is the width. */
	public void setDisplay() {
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		// A portrait reading of 720 by 1280 gives a width of 1280 and a height of 720.
		realScreenWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
		realScreenHeight = Math.min(metrics.widthPixels, metrics.heightPixels);
	}

	public void setTextViewHeight(int height, int multiLineHeight, boolean additionalLine) {
		textViewHeight = height;
		textViewMultiLineHeight = multiLineHeight;
		isAdditionalLine = additionalLine;
	}

	/** With an additional line asked for, the multi-line input grows by one line's height. */
	public void setTextViewAdditionalLine() {
		// Each call adds another line: a 40 px line and an 80 px input give 120 after one call and
		// 160 after two.
		if (isAdditionalLine)
			textViewMultiLineHeight += textViewHeight;
	}

	/** Sizes the default input bar to the heights that the engine asked for. */
	public void initTextView(final Activity activity) {
		// Views may be changed only on the UI thread. The heights are read when the Runnable runs,
		// not when it is posted.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				EditText userInput = (EditText) activity.findViewById(R.id.userinput);
				if (userInput == null)
					return;
				// Zero keeps the layout's own size. The text is 60% of the line, so a 50 px line
				// gets 30 px text.
				if (textViewHeight > 0)
					userInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, textViewHeight * 0.6f);
				if (textViewMultiLineHeight > 0)
					userInput.setMinHeight(textViewMultiLineHeight);
			}
		});
	}

	public void setPixel() {
		// Copies the sizes as they stand, so call setDisplay first or both stay 0.
		pixel[0] = realScreenWidth;
		pixel[1] = realScreenHeight;
	}

	/**
	 * The live array, not a copy; a caller's writes change what the next caller sees.
	 */
	public int[] getPixel() {
		return pixel;
	}

	/**
	 * Implemented in the native engine; its arguments are the five fields of WrapperInAppPurchase.
	 */
	public static native void callInAppResultCB(int inAppState, int itemNumber, String itemID, int errorValue, int errorCode);
}
