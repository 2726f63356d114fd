package com.daldavel.hub.activity;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.daldavel.hub.httpclient.ImageLoader;

import java.util.ArrayList;

/**
 * Grid of one category's public avatars. Each item is an avatar URL, shown as an ImageView that
 * the shared ImageLoader fills in.
 */
public class PubavatarGridViewAdapter extends BaseAdapter {
	/**
	 * Callers fill this list directly, then must call notifyDataSetChanged for the grid to show
	 * it.
	 */
	public ArrayList<String> listData = new ArrayList<String>();
	private Activity mContext;
	private ImageLoader imageLoader;
	/**
	 * Height of one avatar, 88dp in pixels: with the grid's 5dp spacing a row is the 93dp that
	 * ActivityAccountEditPubavatar sizes the grid by. The grid gives the width.
	 */
	private int itemHeight;

	public PubavatarGridViewAdapter(Activity c, ImageLoader loader) {
		mContext = c;
		imageLoader = loader;
		itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 88.0f, c.getResources().getDisplayMetrics());
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public String getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so ids are not stable across changes to listData.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(mContext);
			// Every view made here is an ImageView, so a recycled convertView can be cast back.
			// Only the height is fixed here.
			imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		// The loader shows a finished load only in a view whose tag is still its URL.
		imageView.setTag(getItem(position));
		// The tag set above must come first, so an earlier load into a recycled view is not shown.
		imageLoader.bindImage(getItem(position), mContext, imageView);
		return imageView;
	}
}
