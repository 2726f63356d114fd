package com.daldavel.robolectric;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's getParent answers only what a test set; a child activity that the hub's
 * LocalActivityManager starts gets its parent through Activity.attach, as on a device.
 */
@Implements(Activity.class)
public class ShadowActivityParent extends ShadowActivity {
	@RealObject
	private Activity real;

	@Implementation
	@Override
	protected Activity getParent() {
		// A parent set by the test wins. Otherwise this reads the field Activity.attach fills,
		// which is null for a top-level activity.
		Activity parent = super.getParent();
		return parent != null ? parent : (Activity) ReflectionHelpers.getField(real, "mParent");
	}
}
