package com.daldavel.hub.activity;

/**
 * Nickname and e-mail of the last login on this device, as the server last reported them.
 */
public class LastLoginInformation {
	/**
	 * Plain holder with no logic; fields stay null until set.
	 */
	public String username;
	public String email;
}
