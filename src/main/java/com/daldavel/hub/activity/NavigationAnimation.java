package com.daldavel.hub.activity;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slides of a tab group's pages: the page on top comes in from and goes out to the right, the page
 * below moves to and from the left.
 */
public class NavigationAnimation {

	/**
	 * Each slide lasts 300 ms.
	 */
	private static final long DURATION = 300;

	public Animation inFromRightAnimation(Animation.AnimationListener listener) {
		return slide(1.0f, 0.0f, listener);
	}

	public Animation outToLeftAnimation(Animation.AnimationListener listener) {
		return slide(0.0f, -1.0f, listener);
	}

	public Animation inFromLeftAnimation(Animation.AnimationListener listener) {
		return slide(-1.0f, 0.0f, listener);
	}

	public Animation outToRightAnimation(Animation.AnimationListener listener) {
		return slide(0.0f, 1.0f, listener);
	}

	/**
	 * The x values are fractions of the view's own width: 1.0 to 0.0 starts one full width to the
	 * right. y stays 0, and the slide speeds up towards its end.
	 */
	private Animation slide(float fromX, float toX, Animation.AnimationListener listener) {
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(DURATION);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setAnimationListener(listener);
		return animation;
	}
}
