package com.daldavel.robolectric;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's ActivityGroup answers getCurrentActivity() (and, as any of its activities,
 * getParent()) only with what a test set: the hub's tab groups then answer as on a device, from
 * their LocalActivityManager and from Activity.attach.
 */
@Implements(ActivityGroup.class)
public class ShadowRealActivityGroup extends ShadowActivityParent {
	/**
	 * The group gets its own field, because the one in ShadowActivityParent is private and typed
	 * Activity.
	 */
	@RealObject
	private ActivityGroup real;

	@Implementation
	protected Activity getCurrentActivity() {
		// Answers whatever the group's own LocalActivityManager holds as current, which is null
		// while no child is current.
		return ((LocalActivityManager) ReflectionHelpers.getField(real, "mLocalActivityManager")).getCurrentActivity();
	}
}
