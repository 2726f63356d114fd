package com.daldavel.hub.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Gallery;

/**
 * The featured games strip of the Games tab. It rolls on to the next banner every
 * ActivityGames.rollingDuration ms by itself; the arrow buttons slide it by one banner.
 */
@SuppressWarnings("deprecation")
public class MoreGamesGallery extends Gallery {
	/**
	 * Position of the banner at the left edge; ActivityGames sets it as the selection changes.
	 */
	public int indexOfLeftImage = 0;
	/**
	 * Created with the view, so its messages run on the UI thread.
	 */
	public RollingHandler rollingHandler = new RollingHandler();

	public MoreGamesGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Message 0 rolls the gallery on by one banner and schedules the next roll.
	 */
	public class RollingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			slideRight();
			// Reschedules itself, so the strip keeps rolling until the messages are removed.
			sleep(ActivityGames.rollingDuration);
		}

		/**
		 * The next roll comes after delayMillis; a roll already waiting is replaced.
		 */
		public void sleep(long delayMillis) {
			// Clearing the waiting roll first means a manual slide restarts the wait rather than
			// adding a second timer.
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}

	/**
	 * Shows the previous banner. The selection moves straight to the neighbour, which works
	 * whether or not that banner is laid out yet (Gallery's own key scrolling needs it laid out).
	 */
	public void slideLeft() {
		setSelection(getSelectedItemPosition() - 1, true);
	}

	/**
	 * Shows the next banner.
	 */
	public void slideRight() {
		setSelection(getSelectedItemPosition() + 1, true);
	}

	/**
	 * Moves the gallery left so that the selected banner, which a Gallery centres, starts at the
	 * left edge of the screen: the gallery gets a negative left margin of the screen width less
	 * one banner, and its centre falls in the middle of the first banner.
	 */
	public void alignGallery() {
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
		// For example, a 720px screen and 480px banners give a left margin of -240.
		params.leftMargin = -(screenWidth - MoreGamesGalleryAdapter.itemWidth);
		setLayoutParams(params);
	}
}
