package com.daldavel.hub.api.ui.quickaction;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickAction popup: a title and an icon.
 */
public class ActionItem {
	/**
	 * Both fields start null; QuickAction hands them to the item views as they are.
	 */
	private String title;
	private Drawable icon;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public Drawable getIcon() {
		return icon;
	}
}
