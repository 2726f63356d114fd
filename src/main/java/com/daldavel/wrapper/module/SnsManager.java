package com.daldavel.wrapper.module;

/**
 * The activities' shared SNS manager.
 */
public class SnsManager {
	/**
	 * Made when the class loads; getInstance always returns this one object.
	 */
	private static SnsManager snsManager = new SnsManager();

	public static SnsManager getInstance() {
		return snsManager;
	}
}
