/*
 * Lists a user's friends with nickname, comment and public avatar per row, optionally capped at a
 * maximum number of rows. listData holds the User objects, and getCount trims it to maxCount once
 * setMaxCount has set a limit. getView binds each visible User into an inflated friend cell, and
 * the shared ImageLoader loads the avatar and rounds its corners. destroy recycles a throwaway row
 * per user, shuts the loader down and clears every User field, after which the adapter cannot be
 * used.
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

public class ProfileFriendsListViewAdapter extends BaseAdapter {
	private Activity mContext;
	public LayoutInflater mInflater;
	public ImageLoader imageLoader = null;
	public ArrayList<User> listData;
	/**
	 * -1 means no cap; any other value is an upper bound for getCount.
	 */
	private int maxCount = -1;

	public ProfileFriendsListViewAdapter(Activity c) {
		mInflater = LayoutInflater.from(c);
		mContext = c;
		// Cached avatars get rounded corners with radius 10 before they are shown.
		imageLoader = new ImageLoader(mContext, Resource.R("R.drawable.state_games_gameicon_onload"), LocalStorage.IMAGE_CACHE_DIR, new ImageLoaderDelegate() {

			@Override
			public Bitmap onReadyHardCacheImage(Bitmap bitmap, File file) {
				return Util.setRoundedCornerBitmap(bitmap,10.0F,0);
			}

			@Override
			public void onReadyCachePath(File file) {
			}
			
		});
		listData = new ArrayList<User>();
	}
	
	public void setMaxCount(int max) {
		maxCount = max;
	}

	@Override
	public int getCount() {
		// The row count is the smaller of listData.size() and maxCount unless maxCount is -1; e.g.
		// 12 friends with a cap of 5 show 5 rows, and 3 friends with the same cap show 3.
		int realSize = listData.size();
		if ( maxCount == -1 ) {
			return realSize;
		}
		if ( realSize <= maxCount ) {
			return realSize;
		}
		return maxCount;
	}

	@Override
	public User getItem(int position) {
		return listData.get(position);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids do not tell rows apart.
		return 0;
	}

	private class ViewHolder {
		RelativeLayout background;
		TextView name;
		ImageView icon;
		TextView comment;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View cell = convertView;
		ViewHolder holder;

		if (cell == null) {
			cell = mInflater.inflate(Resource.R("R.layout.hub_item_friend_cell"),
					null);
			holder = new ViewHolder();
			holder.background = (RelativeLayout) cell
					.findViewById(Resource.R("R.id.realCell"));
			holder.name = (TextView) cell.findViewById(Resource.R("R.id.name"));
			holder.icon = (ImageView) cell.findViewById(Resource.R("R.id.icon"));
			// The friend's comment goes into the view whose id is publisher in this layout.
			holder.comment = (TextView) cell.findViewById(Resource.R("R.id.publisher"));
			cell.setTag(holder);
		} else {
			holder = (ViewHolder) cell.getTag();
		}
		holder.name.setText(getItem(position).nickname);
		holder.comment.setText(getItem(position).comment);
		holder.comment.setText(getItem(position).comment);
		// The comment line is set to GONE, taking no space, when the comment is null or empty.
		if( null != getItem(position).comment && 0 != getItem(position).comment.length())
		    holder.comment.setVisibility(View.VISIBLE);
		else
			holder.comment.setVisibility(View.GONE);
		// Every row uses the even selector, so this list has no alternating stripes.
		holder.background.setBackgroundResource(Resource
				.R("R.drawable.xml_list_selector_even"));
		holder.icon.setTag(getItem(position).pubavatar);
		imageLoader.bindImage(getItem(position).pubavatar, mContext, holder.icon);
		return cell;
	}

	/**
	 * Teardown: the loop covers all of listData, not only the capped count, and builds and
	 * recycles a fresh row for each user; the loader is then destroyed, every User field nulled,
	 * and the list, inflater and Activity released.
	 */
	public void destroy() {
		int length = listData.size();
		for(int i=0; i<length; ++i) {
			View view = getView(i, null, null);
			if(view != null) {
				ViewHolder holder = (ViewHolder)view.getTag();
				if(holder != null) {
					holder.background	= null;
					holder.icon			= null;
					holder.name			= null;
					holder.comment		= null;
				}
				view.setTag(null);
				Util.recursiveRecycle(view);
			}
		}

    	this.imageLoader.destroy();
    	this.imageLoader = null;
    	// User objects are cleared in place, so any other code holding these same objects loses
    	// all their data, including uid and nickname.
    	for(int i=0; i<length; ++i) {
    		User displayRow = listData.get(i);
    		displayRow.auth = null;
    		displayRow.birthday = null;
    		displayRow.bloodtype = null;
    		displayRow.bmp_flag = null;
    		displayRow.bmp_privavatar = null;
    		displayRow.bmp_pubavatar = null;
    		displayRow.cash = null;
    		displayRow.comment = null;
    		displayRow.countryCode = null;
    		displayRow.countryName = null;
    		displayRow.email = null;
    		displayRow.friendtype = null;
    		displayRow.gender = null;
    		displayRow.market = null;
    		displayRow.nickname = null;
    		displayRow.phonenumber = null;
    		displayRow.privavatar = null;
    		displayRow.pubavatar = null;
    		displayRow.requestfrom = null;
    		displayRow.status = null;
    		displayRow.uid = null;
    	}
    	listData.clear();
    	listData = null;
    	mInflater = null;
    	mContext = null;
	}
}
