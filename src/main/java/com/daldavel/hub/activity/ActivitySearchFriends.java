package com.daldavel.hub.activity;

import android.app.Activity;
import android.content.Intent;

import com.daldavel.hub.api.resource.Resource;

/**
 * The find-friends menu: each entry opens one way of finding friends. A search in the hub has no
 * screen, so it has no entry.
 */
public class ActivitySearchFriends extends ActivityFriendsFind {

	/**
	 * The menu shows entries in this array's order.
	 */
	@Override
	protected Entry[] getEntries() {
		return new Entry[]{
				screenEntry("R.string.HUB_FINDFRIENDS_MENU_FIND_ANDROID_CONTACTS", ActivitySearchFriendsDevice.class),
				screenEntry("R.string.HUB_FINDFRIENDS_MENU_INVITE_FRIENDS", ActivitySearchFriendsInvite.class),
				screenEntry("R.string.HUB_FINDFRIENDS_MENU_FACEBOOK", ActivitySearchFriendsFacebook.class),
				screenEntry("R.string.HUB_FINDFRIENDS_MENU_TWITTER", ActivitySearchFriendsTwitter.class),
				screenEntry("R.string.HUB_FINDFRIENDS_MENU_GOOGLE", ActivitySearchFriendsGoogle.class),
		};
	}

	/**
	 * The screens are started as activities of their own, as Dashboard starts this menu.
	 */
	private Entry screenEntry(final String name, final Class<? extends Activity> screen) {
		return new Entry() {
			public String getString() {
				// The label is looked up on every call, so it follows the current locale's
				// strings.
				return ActivitySearchFriends.this.getString(Resource.R(name));
			}

			public void run() {
				// Each tap starts a new instance of the screen, stacked on this menu.
				startActivity(new Intent(ActivitySearchFriends.this, screen));
			}
		};
	}
}
