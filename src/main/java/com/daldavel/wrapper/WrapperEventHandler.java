package com.daldavel.wrapper;

import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Turns the view's touches into EventItems queued for the GL thread, which hands them to the
 * engine. In single touch mode only the first pointer is followed.
 */
public class WrapperEventHandler implements View.OnTouchListener {
	private static WrapperEventHandler wrapperEventHandler = new WrapperEventHandler();

	/**
	 * Concurrent queue: the UI thread adds, the GL thread polls; poll gives null when empty.
	 */
	private ConcurrentLinkedQueue<EventItem> eventQueue = new ConcurrentLinkedQueue<EventItem>();
	private boolean isSingle = true;
	// Pointers down as the engine has seen them; set from the GL thread.
	private volatile int pointCount = 0;

	public static WrapperEventHandler getInstance() {
		return wrapperEventHandler;
	}

	public void setTouchListener(boolean isSingle) {
		this.isSingle = isSingle;
	}

	public boolean isEventEmpty() {
		return eventQueue.isEmpty();
	}

	public EventItem getEvent() {
		return eventQueue.poll();
	}

	public void ResetPointCount() {
		pointCount = 0;
	}

	public void SetPointCount(int count) {
		pointCount = count;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int count = event.getPointerCount();
		// Index of the pointer that went down or up; used only for the POINTER cases.
		int index = event.getActionIndex();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A press while the engine still counts a finger down is a lost release: skipped in
			// single touch mode.
			if (isSingle && pointCount > 0)
				break;
			queue(EventItem.TOUCH_PRESSED, event, 0, 1);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (!isSingle)
				queue(EventItem.MULTI_PRESSED, event, index, count);
			break;
		case MotionEvent.ACTION_MOVE:
			// In multi mode each move queues one event per pointer. Example: two fingers give
			// TOUCH_DRAGGED then MULTI_DRAGGED, both with count 2.
			if (isSingle)
				queue(EventItem.TOUCH_DRAGGED, event, 0, 1);
			else
				for (int i = 0; i < count; i++)
					queue(i == 0 ? EventItem.TOUCH_DRAGGED : EventItem.MULTI_DRAGGED, event, i, count);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			if (!isSingle)
				queue(EventItem.MULTI_RELEASED, event, index, count);
			break;
		case MotionEvent.ACTION_UP:
			// In multi mode count still includes the lifting pointer, so it is 1 for the last
			// finger.
			queue(EventItem.TOUCH_RELEASED, event, 0, isSingle ? 1 : count);
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture is reported as a release, so the engine lets go of its touches.
			queue(EventItem.MULTI_RELEASED, event, 0, isSingle ? 1 : count);
			break;
		}
		// Consuming every event keeps the rest of the gesture coming to this listener.
		return true;
	}

	private void queue(int type, MotionEvent event, int index, int count) {
		// Coordinates are truncated to whole pixels.
		eventQueue.add(new EventItem(type, (int) event.getX(index), (int) event.getY(index), count));
	}
}
