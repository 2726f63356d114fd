/*
 * Supplies image-only cells for a Gallery of more-games banners that appears to loop without end.
 * The adapter reports one hundred times as many positions as listData holds and maps each position
 * back to a real entry with a modulo, so scrolling wraps through the same entries. Each cell is a
 * single ImageView whose image the shared ImageLoader fetches from iconimageurl, rounding the
 * corners of cached bitmaps first. destory must be the last call, because it nulls listData and
 * imageLoader and any adapter method after it would hit those nulls.
 */
package com.daldavel.hub.activity;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.daldavel.hub.R;
import com.daldavel.hub.api.resource.LocalStorage;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.httpclient.ImageLoader;
import com.daldavel.hub.httpclient.ImageLoaderDelegate;
import com.daldavel.hub.util.Util;

import java.io.File;
import java.util.ArrayList;

public class MoreGamesGalleryAdapter extends BaseAdapter {
	public ImageLoader imageLoader = null;
	public ArrayList<MoreGamesListViewItemData> listData = new ArrayList<MoreGamesListViewItemData>();
	private Activity mContext;
	/**
	 * Fixed cell width in pixels for Gallery.LayoutParams; the height fills the Gallery.
	 */
	static final int itemWidth = 226;

	public MoreGamesGalleryAdapter(Activity c) {
		mContext = c;
		TypedArray typedArray = c.obtainStyledAttributes(R.styleable.GalleryTheme);
		typedArray.recycle();
        
		// Bitmaps read from the cache get rounded corners (radius 11, plus the argument 2 passed
		// through to Util) before they are shown; the cache-path callback does nothing.
		imageLoader = new ImageLoader(mContext, Resource.R("R.drawable.state_games_smallbanner_onload"), LocalStorage.IMAGE_CACHE_DIR, new ImageLoaderDelegate() {

			@Override
			public Bitmap onReadyHardCacheImage(Bitmap bitmap, File file) {
				return Util.setRoundedCornerBitmap(bitmap, 11.0F, 2);
			}

			@Override
			public void onReadyCachePath(File file) {
			}
			
		});
	}

	@Override
	public int getCount() {
		// Virtual count: with 5 entries the Gallery sees 500 positions, which makes the strip seem
		// to loop, and an empty list gives 0.
		return listData.size() * 100;
	}

	@Override
	public MoreGamesListViewItemData getItem(int position) {
		// Folds a virtual position onto a real entry, e.g. position 7 with 5 entries returns
		// listData.get(2).
		return listData.get((position % listData.size()));
	}


	@Override
	public long getItemId(int position) {
		int index = 0;
		// The empty check avoids a modulo by zero; otherwise the id is the real index that getItem
		// uses, so positions 2, 7 and 12 all get id 2 with 5 entries.
		if(listData.size() == 0){
			index = 0;
		}else{
			index = (position % listData.size());
		}
		return index;
	}

	private class ViewHolder {
		ImageView imageView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int realPosition = (position % listData.size());
		View cell = convertView;
		ViewHolder holder;
		
		// A new cell is built in code rather than inflated, and the ViewHolder is stored as its
		// tag so that reused cells can skip this setup.
		if (convertView == null) {
			cell = new ImageView(mContext);
			holder = new ViewHolder();

            Gallery.LayoutParams params = new Gallery.LayoutParams(itemWidth,
                Gallery.LayoutParams.MATCH_PARENT);
            
            cell.setLayoutParams(params);
            ((ImageView) cell).setScaleType(ImageView.ScaleType.FIT_CENTER);
            cell.setBackgroundResource(Resource.R("R.color.HubClear"));
            
			holder.imageView = (ImageView) cell;

			cell.setTag(holder);
		} else {
			holder = (ViewHolder) cell.getTag();
		}
		holder.imageView.setTag(getItem(realPosition).iconimageurl);
		imageLoader.bindImage(getItem(realPosition).iconimageurl, mContext, holder.imageView);
		return cell;
	}

	/**
	 * Teardown: builds a throwaway cell for each real entry and recycles it through Util, destroys
	 * the loader, blanks every entry, then releases the list and the Activity.
	 */
	public void destory() {
		int dataLength = this.listData.size();
		for(int i=0; i<dataLength; ++i) {
			View view = getView(i, null, null);
			if(view != null) {
				// The cast is inside a try so that a tag of another type prints a trace instead of
				// stopping the teardown loop.
				try {
					ViewHolder holder = (ViewHolder)view.getTag();
					if(holder != null) {
						holder.imageView = null;
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
				view.setTag(null);
				Util.recursiveRecycle(view);
			}
		}

		this.imageLoader.destroy();
		this.imageLoader = null;
    	// Entries are blanked in place, so any other code holding these same item objects also
    	// sees null fields.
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
    	mContext = null;
	}

}
