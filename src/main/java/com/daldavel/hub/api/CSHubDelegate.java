package com.daldavel.hub.api;

import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.User;

/**
 * Hears the hub's dashboard and login events; given to CSHub.initialize.
 */
public interface CSHubDelegate {
	/**
	 * Every method must be implemented; an empty body ignores the event.
	 */
	public void onDashboardAppear();
	public void onDashboardDisappear();
	/**
	 * Gets a copy of the user that logged in.
	 */
	public void userLoggedIn(CurrentUser currentUser);
	/**
	 * Gets a copy of the user that logged out, or null for a temporary user.
	 */
	public void userLoggedOut(User user);
}
