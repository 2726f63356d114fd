package com.daldavel.robolectric;

import android.app.Activity;
import android.app.ActivityGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's getParent (and an ActivityGroup's getCurrentActivity) answer only what a test
 * set; here an activity that the hub's LocalActivityManager starts has the parent that
 * Activity.attach gave it, and a group's current activity is its LocalActivityManager's, as on a
 * device.
 */
@Implements(Activity.class)
public class ShadowEmbeddedActivity extends ShadowActivity {
	@RealObject
	private Activity real;

	@Implementation
	@Override
	protected Activity getParent() {
		return parent(super.getParent(), real);
	}

	static Activity parent(Activity set, Activity real) {
		return set != null ? set : (Activity) ReflectionHelpers.getField(real, "mParent");
	}

	@Implements(ActivityGroup.class)
	public static class Group extends ShadowActivityGroup {
		@RealObject
		private ActivityGroup real;

		@Implementation
		@Override
		protected Activity getParent() {
			return parent(super.getParent(), real);
		}

		@Implementation
		@Override
		protected Activity getCurrentActivity() {
			return real.getLocalActivityManager().getCurrentActivity();
		}
	}
}
