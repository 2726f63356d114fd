/*
 * Shows a list of users where each row has a name, an optional comment, an avatar and a flipper of
 * action buttons. Two parallel lists hold the users and a per-row state number, and every add,
 * remove and clear changes both so that index i of each refers to the same row. getView fills a
 * row from its user, tags each button with the row position and shows the flipper child whose
 * index equals the stored state. changeState updates a stored state and the row's flipper. After
 * destroy, every list and helper field is null and the adapter cannot be used again.
 */
package com.daldavel.hub.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.daldavel.hub.api.resource.LocalStorage;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.api.ui.ViewChanger;
import com.daldavel.hub.httpclient.ImageLoader;
import com.daldavel.hub.httpclient.ImageLoaderDelegate;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.util.Util;

import java.io.File;
import java.util.ArrayList;

public class FriendRequestListViewAdapter extends BaseAdapter {

	/**
	 * A stored state is passed straight to setDisplayedChild, so each value is a child index in
	 * the btns_flipper of the row layout.
	 */
	public static int STATE_DENY_ACCEPT = 0, STATE_REQUEST = 1, STATE_CANCEL = 2, STATE_ADDED = 3, STATE_ERROR = 4, STATE_SPINNER = 5, STATE_INVITE = 6;

	/**
	 * State given to rows added through add(User) or set, without a state of their own.
	 */
	private int stateOfInit;
	private int layout_id;
	
	public LayoutInflater mInflater;
	private ArrayList<User> listData;
	/**
	 * Parallel to listData: entry i is the flipper child shown for user i.
	 */
	private ArrayList<Integer> listDataState;
	public ImageLoader imageLoader = null;
	private Activity mContext = null;
	
	public FriendRequestListViewAdapter(Activity context, int stateOfInit, int layout_id) {
		mInflater = LayoutInflater.from(context);
		this.stateOfInit = stateOfInit;
		this.layout_id = layout_id;
		mContext = context;
		// Loads avatars into row icons, with a placeholder drawable and an image cache directory;
		// the delegate rounds the corners of hard-cached bitmaps with a radius of 10.
		imageLoader = new ImageLoader(mContext, Resource.R("R.drawable.state_games_gameicon_onload"), LocalStorage.IMAGE_CACHE_DIR, new ImageLoaderDelegate() {
			@Override
			public void onReadyCachePath(File cachePath) {
				
			}
						
			@Override
			public Bitmap onReadyHardCacheImage(Bitmap bmp,
					File cachePath) {
				return Util.setRoundedCornerBitmap(bmp, 10f, 0);
			}
		});
		listData = new ArrayList<User>();
		listDataState = new ArrayList<Integer>();
	}
	
	/**
	 * Takes the caller's list by reference. A new list's users all get the initial state, in place
	 * of the old list's states; the same list again keeps the states of its rows, and any users
	 * past them get the initial state.
	 */
	public void set(ArrayList<User> listData){
		if(this.listData != listData)
			listDataState.clear();
		this.listData = listData;
		for(int i=listDataState.size(); i<this.listData.size(); i++){
			listDataState.add(stateOfInit);
		}
	}
	
	public void add(User user) {
		listData.add(user);
		listDataState.add(stateOfInit);
	}
	
	public void add(User user, int state) {
		listData.add(user);
		listDataState.add(state);
	}
	
	/**
	 * Removing from both lists keeps them aligned; rows after index move down by one, together
	 * with their states.
	 */
	public void remove(int index) {
		listData.remove(index);
		listDataState.remove(index);
	}
	
	public void clear() {
		listData.clear();
		listDataState.clear();
	}
	
	/**
	 * The list's child index is the adapter position minus the first visible position: position 7
	 * with position 5 at the top gives child 2. For an off-screen row getChildAt returns null, so
	 * only the stored state changes and getView applies it when the row is next bound.
	 */
	public void changeState(int position, int state, ListView lv){
		listDataState.set(position, state);
		int visiblePosition = lv.getFirstVisiblePosition();
		CSHubInternal.log("mj", "position : "+(position) + " visiblePosition : "+visiblePosition+" changeState : "+(position-visiblePosition));
		View vi = lv.getChildAt(position - visiblePosition);
		if (vi != null) {
			ViewChanger vf = (ViewChanger) vi.findViewById(Resource.R("R.id.btns_flipper"));
			vf.setDisplayedChild(state);
		}
	}
	
	/**
	 * getView is called here with no convert view, so the flipper changed is on a newly inflated
	 * row and not on one shown by a list; on screen the change appears only when a list rebinds
	 * the row from the stored state.
	 */
	public void changeState(int position, int state){
		listDataState.set(position, state);
		View vi = getView(position, null, null);
		ViewFlipper vf = (ViewFlipper) vi.findViewById(Resource.R("R.id.btns_flipper"));
		vf.setDisplayedChild(state);
	}
	
	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public User getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;
		// A new row caches its child views in a ViewHolder tag; a recycled row reuses that holder
		// and is rebound below.
		if (convertView == null) {
			vi = mInflater.inflate(layout_id, null);
			holder = new ViewHolder();
			holder.background = (RelativeLayout) vi.findViewById(Resource.R("R.id.realCell"));
			holder.name = (TextView)vi.findViewById(Resource.R("R.id.name"));
			holder.icon = (ImageView)vi.findViewById(Resource.R("R.id.icon"));
			holder.comment = (TextView)vi.findViewById(Resource.R("R.id.publisher"));
			vi.setTag(holder);
		}
		else {
			holder = (ViewHolder)vi.getTag();
		}
		// Each button's tag is reset to the current position on every bind, because a recycled row
		// may have held a different position.
		View v = vi.findViewById(Resource.R("R.id.btn_deny"));
		v.setFocusable(true);
		if (v != null) {
			v.setTag(position);
		}
		v = vi.findViewById(Resource.R("R.id.btn_accept"));
		v.setFocusable(true);
		if (v != null) {
			v.setTag(position);
		}
		v = vi.findViewById(Resource.R("R.id.btn_request"));
		v.setFocusable(true);
		if (v != null) {
			v.setTag(position);
		}
		v = vi.findViewById(Resource.R("R.id.btn_cancel"));
		v.setFocusable(true);
		if (v != null) {
			v.setTag(position);
		}
		v = vi.findViewById(Resource.R("R.id.btn_invite"));
		v.setFocusable(true);
		if (v != null) {
			v.setTag(position);
		}
		
		holder.name.setText(getItem(position).nickname);
		holder.comment.setText(getItem(position).comment);
		holder.comment.setText(getItem(position).comment);
		// The comment line is hidden for a null or empty comment and shown again otherwise, since
		// a recycled row may carry either visibility.
		if(getItem(position).comment == null || getItem(position).comment.length()==0){
			holder.comment.setVisibility(View.GONE);
		}
		else{
			holder.comment.setVisibility(View.VISIBLE);
		}
		holder.background.setBackgroundResource(Resource.R("R.drawable.xml_list_selector_even"));
		// Without a decoded bitmap on the user, the icon is tagged with the avatar address and the
		// image loader binds that address to it; otherwise the bitmap is set directly.
		if(getItem(position).bmp_pubavatar==null){
			holder.icon.setTag(getItem(position).pubavatar);
			imageLoader.bindImage(getItem(position).pubavatar, mContext, holder.icon);
		}
		else{
			holder.icon.setImageBitmap(getItem(position).bmp_pubavatar);
		}
		
		ViewChanger vf = (ViewChanger) vi.findViewById(Resource.R("R.id.btns_flipper"));
		if (vf != null) {
			vf.setDisplayedChild(listDataState.get(position));
		}
		return vi;
	}

	private class ViewHolder {
		RelativeLayout background;
		TextView name, comment;
		ImageView icon;
	}
	
	/**
	 * Builds a fresh row for each position through getView and recycles it, then releases the
	 * image loader and nulls every field. Any later call, even getCount, throws
	 * NullPointerException.
	 */
	public void destroy(){
		int listSize = listData.size();
		for(int i=0;i<listSize;i++){
			View view = getView(i, null, null);
			if(view != null){
				ViewHolder holder = (ViewHolder)view.getTag();
				if(holder != null){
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
		listData = null;
		listDataState = null;
		mInflater = null;
		mContext = null;
	}
}
