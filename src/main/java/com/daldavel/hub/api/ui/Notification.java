package com.daldavel.hub.api.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.internal.CSHubInternal;

/**
 * The welcome bar over the game screen after a login: it slides in, shows the welcome text with
 * the user's name and avatar for a few seconds, slides out and is removed.
 */
public class Notification {
	/**
	 * How long the bar stays, in ms, before it slides out.
	 */
	private static final long WELCOME_SHOW_TIME = 3000;

	/**
	 * Must run on the UI thread. A null avatar keeps the layout's logo.
	 */
	public static void playWelcome(String nickname, Bitmap avatar) {
		// The bar is laid over this activity's content, whatever screen it is showing.
		final Activity activity = CSHubInternal.getInstance().getMainActivity();
		final View bar = LayoutInflater.from(activity).inflate(Resource.R("R.layout.hub_status_bar"), null);
		final View container = bar.findViewById(Resource.R("R.id.AutoLogin_Container"));

		if (avatar != null) {
			((ImageView) bar.findViewById(Resource.R("R.id.AutoLogin_Logo"))).setImageBitmap(avatar);
		}
		((TextView) bar.findViewById(Resource.R("R.id.AutoLogin_Welcome"))).setText(activity.getString(Resource.R("R.string.HUB_TEXT_WELCOME")));
		((TextView) bar.findViewById(Resource.R("R.id.AutoLogin_Username"))).setText(nickname);

		// addContentView lays the bar over the existing content rather than replacing it.
		activity.addContentView(bar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		container.startAnimation(AnimationUtils.loadAnimation(activity, Resource.R("R.anim.hub_status_left_in")));

		bar.postDelayed(new Runnable() {
			public void run() {
				// A fresh animation is loaded; its duration sets when the bar is removed.
				Animation out = AnimationUtils.loadAnimation(activity, Resource.R("R.anim.hub_status_left_out"));
				container.startAnimation(out);
				// Removed by time rather than by the animation's end, which only comes while the
				// screen is drawn.
				bar.postDelayed(new Runnable() {
					public void run() {
						((ViewGroup) bar.getParent()).removeView(bar);
					}
				}, out.getDuration());
			}
		}, WELCOME_SHOW_TIME);
	}
}
