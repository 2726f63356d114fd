/*
 * Shows one game's name, publisher and icon, taken from the launching Intent's extras, above a
 * list of the current user's friends linked to that game, fetched from the server page by page.
 * When the list's last row is on screen, the scroll listener starts a worker thread on
 * loadMoreListItems. That thread asks for numOfLoad friends, using the list's current size as the
 * offset, and posts the adds and a notify to the UI thread. The loadingMore flag ties the scroll
 * listener, the worker and returnRes together: it is set before a load and cleared only by
 * returnRes after a non-empty page. onDestroy nulls most fields, and each posted runnable handles
 * the resulting NullPointerException by calling finish.
 */
package com.daldavel.hub.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.LocalStorage;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.api.ui.Dashboard;
import com.daldavel.hub.api.ui.ViewChanger;
import com.daldavel.hub.httpclient.ImageLoader;
import com.daldavel.hub.httpclient.ImageLoaderDelegate;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.rosemary.RosemaryWSFriend;
import com.daldavel.hub.util.Util;

import java.io.File;
import java.util.ArrayList;

public class ActivityFriendsInfoGame extends Activity {
	private ProfileFriendsListViewAdapter friendListViewAdapter;
	/**
	 * True from the start of a load until returnRes runs; after an empty page it stays true, so no
	 * further load starts.
	 */
	private boolean loadingMore = false;
	private ImageView hub_game_icon;
	private TextView hub_game_name;
	private TextView hub_game_publisher;
	
	private String gameitem;
	private String gamename;
	private String iconimageurl;
	private String publisher;
	private String linkurl;
	private String descriptionurl;
	
	private ListView hub_lv_friends_list;
	private ViewChanger footerView;

	/**
	 * Page size for each server request; being static, a change applies to every instance of this
	 * screen.
	 */
	public static int numOfLoad = 10;

	private TextView navigationTitle;
	
	public ImageLoader imageLoader = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView( Resource.R("R.layout.hub_activity_friends_info_game") );
		
		hub_lv_friends_list = (ListView )findViewById( Resource.R("R.id.hub_lv_friends_list") );
		// onCreate runs on the UI thread, so this runnable runs at once and the footer is in place
		// before setAdapter below.
		runOnUiThread( new Runnable() {
			public void run() {
				footerView = (ViewChanger )((LayoutInflater )getSystemService( Context.LAYOUT_INFLATER_SERVICE )).inflate( Resource.R("R.layout.hub_item_list_more_data"), null, false );
				hub_lv_friends_list.addFooterView( footerView );
			}
		} );
		
		friendListViewAdapter = new ProfileFriendsListViewAdapter( this );
		
		hub_lv_friends_list.setAdapter( friendListViewAdapter );
		
		hub_lv_friends_list.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								
				// The footer follows the adapter's rows, so with no header a click whose position
				// equals the count lands on the footer and opens nothing.
				if( !( friendListViewAdapter.getCount() == position ) ) {
					User user = friendListViewAdapter.getItem( position );	
					Dashboard.startInfoProfilePage( ActivityFriendsInfoGame.this, user );
				}
			}
		} );
		
		hub_lv_friends_list.setOnScrollListener( new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: first visible 10 and 5 visible give 15, equal to a total of 15 (14
				// friends plus the footer), so a load starts. An empty list shows only the footer,
				// 0 + 1 == 1, so the first page loads the same way.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				// Scrolling to the bottom starts a load. loadingMore is set before the thread starts,
				// so the scroll events that follow start no other load until this page is added.
				if( ( lastInScreen == totalItemCount ) && !loadingMore ) {
					loadingMore = true;
					Thread thread =  new Thread( loadMoreListItems );
					thread.start();
				}
			}
		} );
		
		
		
		// ICON IMAGE DOWNLOAD SETTING
		imageLoader = new ImageLoader( this, Resource.R("R.drawable.state_games_gameicon_onload"), LocalStorage.IMAGE_CACHE_DIR	, new ImageLoaderDelegate() {
			public void onReadyCachePath(File path) {}
			
			public Bitmap onReadyHardCacheImage(Bitmap org, File outputFile) {
				return org;			
			}
		} );
		
		// ELEMENTS VIEW
		navigationTitle = (TextView )findViewById(Resource.R("R.id.navigationTitle"));
		
		hub_game_icon = (ImageView )findViewById( Resource.R("R.id.hub_game_icon") );
		hub_game_name = (TextView)findViewById( Resource.R("R.id.hub_game_name") );
		hub_game_publisher = (TextView)findViewById( Resource.R("R.id.hub_game_publisher") );
		

		gameitem = getIntent().getStringExtra( "gameitem" );
		gamename = getIntent().getStringExtra( "gamename" );
		iconimageurl = getIntent().getStringExtra( "iconimageurl" );
		publisher = getIntent().getStringExtra( "publisher" );
		linkurl = getIntent().getStringExtra( "linkurl" );
		descriptionurl = getIntent().getStringExtra( "descriptionurl" );
		
		
		navigationTitle.setText( gamename );
		hub_game_name.setText( gamename );
		
		// getStringExtra gives null for a missing extra; both null and empty hide the publisher
		// row.
		if( publisher == null || publisher.equals( "" ) ) {
			hub_game_publisher.setVisibility( View.GONE );
		} else {
			hub_game_publisher.setText( publisher );
		}
		
		hub_game_icon.setTag( iconimageurl );
		imageLoader.bindImage( iconimageurl, this, hub_game_icon );
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Back closes the screen; other keys go on to the system.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBackPressed();
			return true;
		default:
			break;
	     }
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {
		finish();
		
	}
	
	/**
	 * Opens descriptionurl with ACTION_VIEW, so the system chooses an app that can show that URI.
	 */
	public void clickGameDesc(View v){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse(descriptionurl);
		intent.setData(uri);
		startActivity(intent);
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Detaching the listeners first keeps click and scroll callbacks from reaching the fields
		// nulled below.
		hub_lv_friends_list.setOnItemClickListener( null );
		hub_lv_friends_list.setOnScrollListener( null );
		hub_lv_friends_list.setAdapter( null );
		hub_lv_friends_list.removeFooterView( footerView );
		hub_lv_friends_list = null;
		footerView = null;
		

		friendListViewAdapter.destroy();
		friendListViewAdapter = null;
		
		navigationTitle = null;
		
		// Recycling frees the icon bitmap's pixels; the view must not draw that bitmap afterwards.
		BitmapDrawable background = (BitmapDrawable) hub_game_icon.getDrawable(); 		    
		background.getBitmap().recycle();
		
		hub_game_icon =null;
		hub_game_name = null;
		hub_game_publisher = null;
		gameitem = null;
		gamename = null;
		iconimageurl = null;
		publisher = null;;
		linkurl = null;
		descriptionurl = null;
		
		imageLoader.destroy();
		imageLoader = null;

		Util.recursiveRecycle( this.getWindow().getDecorView() );
	}
	
	/**
	 * Runs off the UI thread. The offset passed to gameFriendList is listData.size(), so after two
	 * full pages the request passes offset 20 and count 10 for gameitem.
	 */
	private Runnable loadMoreListItems = new Runnable() {
		public void run () {
			try {
				// Get next page of friends from the server
				synchronized ( friendListViewAdapter.listData ) {
					loadingMore = true;
					CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
					final RosemaryWSFriend rosemaryWSFriend = new RosemaryWSFriend();
					
					final ArrayList<User> userlist = (ArrayList<User>)rosemaryWSFriend.gameFriendList( currentUser, numOfLoad, friendListViewAdapter.listData.size(), gameitem ).get("friends");
					
					// listData is changed on the UI thread here, while the lock is taken on the
					// worker thread, so the lock does not guard these adds; the list is told in the
					// same message.
					runOnUiThread( new Runnable() {
						public void run() {
							try {
								for( int i = 0; i < userlist.size(); i++ ) {
									friendListViewAdapter.listData.add( userlist.get(i) );
								}								
								friendListViewAdapter.notifyDataSetChanged();
							} catch ( NullPointerException e ) {
								finish();
							}
						}
					} );
					
					
					// An empty page switches the footer to its second child and returnRes is not
					// posted, so loadingMore stays true and later scrolling starts no load.
					if( userlist.size() == 0 ) {
						runOnUiThread( new Runnable() {
							public void run() {
								try {
									footerView.setDisplayedChild( 1 );
								} catch ( NullPointerException e ) {
									finish();
								}
							}
						} );
					} else {
						// Posted after the add runnable, so the UI thread runs the adds first and
						// loadingMore clears only once the list has grown.
						runOnUiThread( returnRes );						
					}
				}
				
				
			} catch ( NullPointerException e ) {
				// Reached when onDestroy has already nulled a field the load uses; the screen then
				// closes.
				finish();
			}
			
		}
	};
	
	/**
	 * Notifies once more and reopens loading; it is the only code that sets loadingMore to false.
	 */
	private Runnable returnRes = new Runnable() {
		public void run () {
			try {
				friendListViewAdapter.notifyDataSetChanged();
				loadingMore = false;
			} catch ( NullPointerException e ) {
				finish();
			}
		}
	};
}
