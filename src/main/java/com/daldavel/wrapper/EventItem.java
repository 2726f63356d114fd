package com.daldavel.wrapper;

/**
 * One touch event queued for the GL thread: its type, the two parameters (x and y) and the
 * number of pointers down.
 */
public class EventItem {
	public static final int TOUCH_PRESSED = 0x80000001;
	public static final int TOUCH_DRAGGED = 0x80000002;
	public static final int TOUCH_RELEASED = 0x80000003;
	public static final int MULTI_PRESSED = 0x80000004;
	public static final int MULTI_DRAGGED = 0x80000005;
	public static final int MULTI_RELEASED = 0x80000006;

	private int type;
	private int param1;
	private int param2;
	private int touchCount;

	/**
	 * param1 and param2 are whole-pixel x and y relative to the view; touchCount counts pointers
	 * down.
	 */
	public EventItem(int type, int param1, int param2, int touchCount) {
		this.type = type;
		this.param1 = param1;
		this.param2 = param2;
		this.touchCount = touchCount;
	}

	public int getType() {
		return type;
	}

	public int getParam1() {
		return param1;
	}

	public int getParam2() {
		return param2;
	}

	public int getTouchCount() {
		return touchCount;
	}
}
