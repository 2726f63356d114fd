package com.daldavel.wrapper;

/**
 * The activities' shared statistics collector.
 */
public class WrapperStatistics {
	/**
	 * Made when the class loads; getInstance always returns this one object.
	 */
	private static WrapperStatistics wrapperStatistics = new WrapperStatistics();

	public static WrapperStatistics getInstance() {
		return wrapperStatistics;
	}
}
