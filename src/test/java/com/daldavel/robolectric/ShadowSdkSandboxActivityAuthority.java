package com.daldavel.robolectric;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's package manager cannot answer the SDK sandbox question that ActivityThread asks
 * when the hub's LocalActivityManager starts a child activity: no intent here is a sandbox one.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// Answering false sends every child activity start down the ordinary path, which
		// Robolectric's package manager can serve.
		return false;
	}
}
