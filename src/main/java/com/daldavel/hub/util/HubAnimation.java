package com.daldavel.hub.util;

import android.graphics.Bitmap;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * View animations of the hub screens.
 */
public class HubAnimation {

	/**
	 * In milliseconds, per half: the whole swap takes 500 ms.
	 */
	private static final long FADE_DURATION = 250;

	/**
	 * Fades the image view out, shows the bitmap in it and fades it back in.
	 */
	public void startFadeInOutImageView(final ImageView imageView, final Bitmap bitmap) {
		Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
		fadeOut.setDuration(FADE_DURATION);
		fadeOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Swapped while the view is fully transparent, so the change itself is never seen.
				imageView.setImageBitmap(bitmap);
				Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
				fadeIn.setDuration(FADE_DURATION);
				imageView.startAnimation(fadeIn);
			}
		});
		imageView.startAnimation(fadeOut);
	}
}
