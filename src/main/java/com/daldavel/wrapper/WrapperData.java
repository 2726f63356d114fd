package com.daldavel.wrapper;

/**
 * State shared between the activity and the GL thread: whether the app is in the foreground.
 */
public class WrapperData {
	private static WrapperData wrapperData = new WrapperData();

	/**
	 * volatile because the activity writes it and the GL thread reads it.
	 */
	private volatile boolean appRunning = false;

	public static WrapperData getInstance() {
		return wrapperData;
	}

	public boolean isAppRunning() {
		return appRunning;
	}

	public void setAppRunning(boolean running) {
		appRunning = running;
	}
}
