package com.daldavel.hub.activity;

import android.graphics.drawable.Drawable;

/**
 * One game shown in the games tab's gallery or list.
 */
public class MoreGamesListViewItemData {
	/**
	 * Public fields set directly; no constructor logic or checks.
	 */
	public String gameIndex;
	public String name;
	public String publisher;
	public String iconimageurl;
	public String linkmobile;
	public Drawable icon;
}
