/*
 * Lists the games on a user's profile, one inflated row per GameItem with name, publisher and a
 * rounded icon, optionally capped by setMaxCount. Callers fill listData. getCount applies the cap,
 * and getView reads from listData directly by position. destroy must come last: it recycles a
 * throwaway row per game, destroys the ImageLoader and blanks every GameItem before dropping all
 * references.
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

import com.daldavel.hub.api.resource.GameItem;
import com.daldavel.hub.api.resource.LocalStorage;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.httpclient.ImageLoader;
import com.daldavel.hub.httpclient.ImageLoaderDelegate;
import com.daldavel.hub.util.Util;

import java.io.File;
import java.util.ArrayList;

public class ProfileGamesListViewAdapter extends BaseAdapter {
	private Activity mContext;
	public LayoutInflater mInflater;
	public ArrayList<GameItem> listData = new ArrayList<GameItem>();
	public ImageLoader imageLoader = null;
	/**
	 * -1 means uncapped; any other value limits the row count.
	 */
	private int maxCount = -1;

	public ProfileGamesListViewAdapter(Activity c) {
		mInflater = LayoutInflater.from(c);
		mContext = c;
		imageLoader = new ImageLoader(mContext, Resource.R("R.drawable.state_games_gameicon_onload"), LocalStorage.IMAGE_CACHE_DIR, new ImageLoaderDelegate() {

			@Override
			public Bitmap onReadyHardCacheImage(Bitmap bitmap, File file) {
				return Util.setRoundedCornerBitmap(bitmap,10.0F,0);
			}

			@Override
			public void onReadyCachePath(File file) {
			}
			
		});
	}
	
	public void setMaxCount(int max) {
		maxCount = max;
	}

	@Override
	public int getCount() {
		// Returns listData.size() when maxCount is -1 or the list is no larger than the cap,
		// otherwise returns maxCount; e.g. 8 games with a cap of 3 give 3 rows, and 2 games give
		// 2.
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
	public GameItem getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		RelativeLayout background;
		TextView name;
		ImageView icon;
		TextView publisher;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View cell = convertView;
		ViewHolder holder;

		if (cell == null) {
			// Reuses the more-games cell layout, so the same name, icon, publisher and realCell
			// ids are looked up.
			cell = mInflater.inflate(Resource.R("R.layout.hub_item_moregames_cell"),
					null);
			holder = new ViewHolder();
			holder.background = (RelativeLayout) cell
					.findViewById(Resource.R("R.id.realCell"));
			holder.name = (TextView) cell.findViewById(Resource.R("R.id.name"));
			holder.icon = (ImageView) cell.findViewById(Resource.R("R.id.icon"));
			holder.publisher = (TextView) cell
					.findViewById(Resource.R("R.id.publisher"));
			cell.setTag(holder);
		} else {
			holder = (ViewHolder) cell.getTag();
		}
		holder.name.setText(getItem(position).gamename);
		holder.publisher.setText(getItem(position).publisher);
		holder.publisher.setText(getItem(position).publisher);
		// The publisher line is set to GONE, taking no space, when the publisher is null or empty.
		if( null != getItem(position).publisher && 0 != getItem(position).publisher.length())
		    holder.publisher.setVisibility(View.VISIBLE);
		else
			holder.publisher.setVisibility(View.GONE);
		// Only the even selector is used, so rows are not striped.
		holder.background.setBackgroundResource(Resource
				.R("R.drawable.xml_list_selector_even"));
		// The icon's tag holds the URL, while the cell's tag keeps the ViewHolder.
		holder.icon.setTag(getItem(position).iconimageurl);
		imageLoader.bindImage(getItem(position).iconimageurl, mContext, holder.icon);
		return cell;
	}

	/**
	 * Teardown: builds and recycles a fresh row for every game in listData regardless of the cap,
	 * then destroys the loader.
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
    				holder.publisher	= null;
    			}
    			view.setTag(null);
    			Util.recursiveRecycle(view);
    		}
    	}

    	this.imageLoader.destroy();
    	this.imageLoader = null;
    	// GameItems are blanked in place, so other references to the same objects see null fields
    	// afterwards.
    	for(int i=0; i<length; ++i) {
    		GameItem displayRow = listData.get(i);
			displayRow.descriptionurl = null;
			displayRow.gameindex = null;
			displayRow.gamename = null;
			displayRow.iconimageurl = null;
			displayRow.linkurl = null;
			displayRow.publisher = null;
    	}
    	listData.clear();
    	listData = null;
    	mInflater = null;
    	mContext = null;
	}
}
