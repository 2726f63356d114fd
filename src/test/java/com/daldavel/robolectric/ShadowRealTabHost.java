package com.daldavel.robolectric;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Puts back the real TabHost, in place of Robolectric's, which only records tab specs: the
 * dashboard's tabs then show their indicators and start their activities as on a device.
 */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {
	/**
	 * An empty shadow, so TabSpec's own methods run and the indicators and contents it is given
	 * are kept.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class ShadowRealTabSpec {
	}
}
