/*
 * Plain stand-in for the ad/offer SDK's class org.cz.d.PagerView: shows one of the given views
 * at a time, the first to begin with; the tab bar follows the page shown.
 */
package org.cz.d;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

import org.cz.d.widget.TabBar;

public class PagerView extends FrameLayout {
	private TabBar tabs;
	private int current;

	public PagerView(Context context, Activity activity, boolean showExtra, ArrayList views, int rotate) {
		super(context);
		for (int i = 0; i < views.size(); i++) {
			View view = (View) views.get(i);
			view.setVisibility(i == 0 ? VISIBLE : GONE);
			addView(view, -1, -1);
		}
	}

	public void setListener(PagerListener listener) {
	}

	public void setTabs(TabBar tabs) {
		this.tabs = tabs;
		tabs.select(current);
	}

	public void showPage(int index) {
		getChildAt(current).setVisibility(GONE);
		current = index;
		getChildAt(current).setVisibility(VISIBLE);
		tabs.select(current);
	}
}
