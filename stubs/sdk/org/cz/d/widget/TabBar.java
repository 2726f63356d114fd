/*
 * Plain stand-in for the ad/offer SDK's class org.cz.d.widget.TabBar: one tab a title; a tap
 * shows that page of the pager, and the selected tab is drawn lighter.
 */
package org.cz.d.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.cz.d.DeviceUtil;
import org.cz.d.PagerView;

public class TabBar extends LinearLayout {
	public TabBar(Context context, final PagerView pager, ArrayList titles, int rotate) {
		super(context);
		int pad = DeviceUtil.dpToPx(context, 10);
		for (int i = 0; i < titles.size(); i++) {
			TextView tab = new TextView(context);
			tab.setText((String) titles.get(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(0, pad, 0, pad);
			final int index = i;
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.showPage(index);
				}
			});
			addView(tab, new LayoutParams(0, -2, 1));
		}
	}

	public void select(int index) {
		for (int i = 0; i < getChildCount(); i++) {
			TextView tab = (TextView) getChildAt(i);
			tab.setBackgroundColor(i == index ? 0xffdfe8d0 : 0xff5a7a3a);
			tab.setTextColor(i == index ? Color.BLACK : Color.WHITE);
		}
	}
}
