package com.daldavel.robolectric;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/**
 * Puts back the real ActivityGroup, in place of Robolectric's, whose getCurrentActivity answers
 * only what a test set: the hub's tab groups then see the child their LocalActivityManager shows.
 */
@Implements(ActivityGroup.class)
public class ShadowRealActivityGroup extends ShadowChildActivity {
}
