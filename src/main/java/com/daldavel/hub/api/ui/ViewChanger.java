package com.daldavel.hub.api.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * A ViewFlipper used in layouts to switch between the states of a view (loading, empty, more...)
 * with setDisplayedChild.
 */
public class ViewChanger extends ViewFlipper {

	public ViewChanger(Context context) {
		super(context);
	}

	/**
	 * Needed for inflation from XML layouts, which pass the layout's attributes.
	 */
	public ViewChanger(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
