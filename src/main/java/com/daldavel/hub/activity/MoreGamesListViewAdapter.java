/*
 * Backs the more-games list with one row per game, filtered to show all, paid or free games.
 * listData holds every game, while listTypeAll, listTypePaid and listTypeFree hold positions in
 * listData. typeFilter picks which of those index lists getCount and getItem read, so callers must
 * fill the lists and call notifyDataSetChanged after changing the filter. Rows are inflated from a
 * layout, show name and publisher, alternate even and odd backgrounds and get their icon from the
 * ImageLoader. destory releases everything and leaves the adapter unusable.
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
import com.daldavel.hub.httpclient.ImageLoader;
import com.daldavel.hub.httpclient.ImageLoaderDelegate;
import com.daldavel.hub.util.Util;

import java.io.File;
import java.util.ArrayList;

public class MoreGamesListViewAdapter extends BaseAdapter {
	private Activity mContext;
	public LayoutInflater mInflater;
	public ImageLoader imageLoader = null;
	public ArrayList<MoreGamesListViewItemData> listData = new ArrayList<MoreGamesListViewItemData>();
	/**
	 * Each list holds positions in listData, so every stored value must be below listData.size(),
	 * or getItem throws.
	 */
	public ArrayList<Integer> listTypeAll = new ArrayList<Integer>();
	public ArrayList<Integer> listTypePaid = new ArrayList<Integer>();
	public ArrayList<Integer> listTypeFree = new ArrayList<Integer>();

	public final int TYPEALL = 0;
	public final int TYPEPAID = 1;
	public final int TYPEFREE = 2;

	/**
	 * Any value other than TYPEALL, TYPEPAID or TYPEFREE makes getCount return 0 and getItem
	 * return null.
	 */
	public int typeFilter = TYPEALL;
	
	public MoreGamesListViewAdapter(Activity c) {
		mInflater = LayoutInflater.from(c);
		mContext = c;
		imageLoader = new ImageLoader(mContext, Resource.R("R.drawable.state_games_gameicon_onload"), LocalStorage.IMAGE_CACHE_DIR, new ImageLoaderDelegate() {

			@Override
			public Bitmap onReadyHardCacheImage(Bitmap bitmap, File file) {
				return bitmap;
			}

			@Override
			public void onReadyCachePath(File file) {
			}
			
		});
	}

	@Override
	public int getCount() {
		// The row count follows the active index list, e.g. with 10 games of which 3 are paid,
		// TYPEPAID gives 3 rows.
		if (typeFilter == TYPEALL) {
			return listTypeAll.size();
		} else if(typeFilter == TYPEPAID) {
			return listTypePaid.size();
		} else if(typeFilter == TYPEFREE) {
			return listTypeFree.size();
		}
		return 0;
	}

	@Override
	public MoreGamesListViewItemData getItem(int position) {
		// Two-step lookup: the row position picks an index from the active list, and that index
		// picks the game, e.g. listTypePaid [1, 4, 7] at row 2 returns listData.get(7).
		if (typeFilter == TYPEALL) {
			return listData.get(listTypeAll.get(position));
		} else if(typeFilter == TYPEPAID) {
			return listData.get(listTypePaid.get(position));
		} else if(typeFilter == TYPEFREE) {
			return listData.get(listTypeFree.get(position));
		}
		return null;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions in the filtered view, so the same game gets a different id under a
		// different filter.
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
			// Because the root is null, layout attributes on the layout's root element are not
			// resolved against a parent.
			cell = mInflater.inflate(Resource.R("R.layout.hub_item_moregames_cell"), null);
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
		holder.name.setText(getItem(position).name);
		holder.publisher.setText(getItem(position).publisher);
		// The publisher line is set to GONE, so it takes no space, when the publisher is null or
		// empty.
		if (null!=getItem(position).publisher && getItem(position).publisher.length() != 0) {
			holder.publisher.setVisibility(View.VISIBLE);
		} else {
			holder.publisher.setVisibility(View.GONE);
		}
		// Parity comes from the filtered row position, so rows alternate between the two selectors
		// under every filter.
		if(position%2==0){
			holder.background.setBackgroundResource(Resource.R("R.drawable.xml_list_selector_even"));
		}else{
			holder.background.setBackgroundResource(Resource
					.R("R.drawable.xml_list_selector_odd"));
		}
		// The icon's own tag holds the URL, while the cell's tag keeps the ViewHolder; these are
		// separate views.
		holder.icon.setTag(getItem(position).iconimageurl);
		imageLoader.bindImage(getItem(position).iconimageurl, mContext, holder.icon);
		return cell;
	}

	/**
	 * Teardown: inflates a fresh row for each index below listData.size() only to recycle it, then
	 * destroys the loader, blanks each game, and clears and nulls all lists, the inflater and the
	 * Activity.
	 */
	public void destory() {
		int dataLength = this.listData.size();
		for(int i=0; i<dataLength; i++) {
			View view = null;
			// getView reads through the active filter list, which can be shorter than listData;
			// rows past its end throw IndexOutOfBoundsException and are skipped.
			try {
				view = getView(i, null, null);
				if(view == null) {
					continue;
				}
			} catch(IndexOutOfBoundsException e) {
				continue;
			}
			ViewHolder holder = (ViewHolder) view.getTag();
			if(holder != null) {
				holder.background = null;
				holder.icon = null;
				holder.name = null;
				holder.publisher = null;
			}
			view.setTag(null);
			Util.recursiveRecycle(view);
		}
		
		this.imageLoader.destroy();
		this.imageLoader = null;
    	// Items are nulled in place, so other references to the same objects see the cleared
    	// fields.
    	for(int i=0; i< dataLength; i++) {
    		MoreGamesListViewItemData displayRow = listData.get(i);
    		displayRow.gameIndex = null;
    		displayRow.icon = null;
    		displayRow.iconimageurl = null;
    		displayRow.linkmobile = null;
    		displayRow.name = null;
    		displayRow.publisher = null;
    	}
    	listData.clear();
    	listData = null;

    	listTypeAll.clear();
    	listTypeAll = null;
    	listTypePaid.clear();
    	listTypePaid = null;
    	listTypeFree.clear();
    	listTypeFree = null;
    	mInflater = null;
    	mContext = null;
	}
}
