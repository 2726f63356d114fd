/*
 * Shows a list of hub users in hub_item_friend_cell rows, each with a name, an optional comment
 * line and an avatar loaded by ImageLoader. Rows come from an ArrayList that add, set and clear
 * change in place; callers then call notifyDataSetChanged. setMaxCount limits how many rows are
 * shown without dropping any data. destroy releases the row views, the image loader and every
 * reference, leaving the adapter with no data or loader.
 */
package com.daldavel.hub.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldavel.hub.api.resource.LocalStorage;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.httpclient.ImageLoader;
import com.daldavel.hub.httpclient.ImageLoaderDelegate;
import com.daldavel.hub.util.Util;

import java.io.File;
import java.util.ArrayList;

public class FriendListViewAdapter extends BaseAdapter {
	private Activity mContext;
	
	public LayoutInflater mInflater;
	
	private int maxCount = -1;	
	public ImageLoader imageLoader = null;
	
	private ArrayList<User> listData;
	
	public FriendListViewAdapter(Activity context){
		mInflater = LayoutInflater.from(context);
		mContext = context;
		
		imageLoader = new ImageLoader(mContext,
				Resource.R("R.drawable.state_games_gameicon_onload"),
				LocalStorage.IMAGE_CACHE_DIR, 
				new ImageLoaderDelegate() {
					
					@Override
					public Bitmap onReadyHardCacheImage(Bitmap rawBitmap, File file) {
						// Each bitmap the loader is about to keep in its hard cache is replaced by
						// the result of Util.setRoundedCornerBitmap.
						return Util.setRoundedCornerBitmap(rawBitmap, 10, 0);
					}
					
					@Override
					public void onReadyCachePath(File file) {
						
					}
				});
		listData = new ArrayList<User>();
	}
	

	public void setMaxCount(int count) {
		maxCount = count;
	}
	
	public void set(ArrayList<User> listData) {
		// Keeps the caller's list itself, so later add and clear calls also change that list.
		this.listData = listData;
	}
	
	public void add(User data){
		listData.add(data);
	}
	public void add(int index,User data){
		listData.add(index,data);
	}
	
	public void clear() {
		listData.clear();
	}
	
	@Override
	public int getCount() {
		int realSize = listData.size();
		// -1 means no cap: with a cap of 5, eight items give 5 rows and three items give 3.
		return (maxCount == -1) ? realSize : (realSize <= maxCount) ? realSize : maxCount;
	}

	@Override
	public User getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private class ViewHolder {
		RelativeLayout background;
		ImageView icon;
		TextView name;
		TextView comment;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated only when no recycled view is passed in; the ViewHolder in the tag
		// saves repeated findViewById lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(Resource.R("R.layout.hub_item_friend_cell"), null);

			holder = new ViewHolder();
			holder.background = (RelativeLayout)convertView.findViewById(Resource.R("R.id.realCell"));
			holder.name = (TextView)convertView.findViewById(Resource.R("R.id.name"));
			holder.icon = (ImageView)convertView.findViewById(Resource.R("R.id.icon"));
			holder.comment = (TextView)convertView.findViewById(Resource.R("R.id.publisher"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name.setText(getItem(position).nickname);
		holder.comment.setText(getItem(position).comment);
		// Visibility is set in both branches because a recycled row may carry the previous user's
		// setting.
		if(getItem(position).comment==null || getItem(position).comment.length()==0)
			holder.comment.setVisibility(View.GONE);
		else
			holder.comment.setVisibility(View.VISIBLE);
		holder.background.setBackgroundResource(Resource.R("R.drawable.xml_list_selector_even"));
		holder.icon.setTag(getItem(position).privavatar);
		imageLoader.bindImage(getItem(position).privavatar, mContext, holder.icon);
		
		return convertView;
	}
	
	public void destroy() { 
		
		final int listSize = listData.size();
		for (int i = 0; i < listSize; i++) {
			// A null convertView makes getView inflate and bind a new row for each index, which is
			// then cleared and passed to Util.recursiveRecycle.
			View view = getView(i, null, null);
			if (view != null) {
				ViewHolder holder = (ViewHolder) view.getTag();
				if (holder != null) {
					holder.background = null;
					holder.icon = null;
					holder.name = null;
					holder.comment = null;
				}
				view.setTag(null);
				Util.recursiveRecycle(view);
			}
		}
		
		imageLoader.destroy();
		imageLoader = null;
		// After this, any call that reaches listData or imageLoader throws a NullPointerException.
		listData = null;
		mInflater = null;
		mContext = null;
	}
}
