/*
 * Lists the friends of the user passed in the Intent's "user" extra, fetched from the server page
 * by page as the list is scrolled. When the last row is on screen, the scroll listener starts a
 * worker thread on loadMoreListItems. The worker asks friendList for numOfLoad friends from offset
 * listData.size(), then posts the adds and a notify to the UI thread, followed by returnRes, which
 * clears loadingMore. An empty page switches the footer and leaves loadingMore set, which ends
 * paging. Tapping a friend opens that friend's profile page.
 */
package com.daldavel.hub.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.api.ui.Dashboard;
import com.daldavel.hub.api.ui.ViewChanger;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.rosemary.RosemaryWSFriend;

import java.util.ArrayList;

public class ActivityFriendsInfoProfileMoreFriends extends Activity {
	private ProfileFriendsListViewAdapter friendListViewAdapter;
	public final int numOfLoad = 10;
	private boolean loadingMore = false;


	// view
	private ListView hub_lv_friends_list;
	private ViewChanger footerView;
	
	// navigation
	private TextView navigationTitle;
	
	private String opponentuid;
	private User user = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView( Resource.R("R.layout.hub_activity_friends_info_profile_more_friends") );
		
		user = getIntent().getParcelableExtra( "user" );
		opponentuid = user.uid;
		
		// finish() does not return, so the rest of onCreate still runs and the screen closes after
		// it ends.
		if( opponentuid == null ) {
			finish();
		}
		
		navigationTitle = (TextView)findViewById(Resource.R("R.id.navigationTitle"));
		navigationTitle.setText( user.nickname + "'s friends" );
		
		hub_lv_friends_list = (ListView )findViewById(Resource.R("R.id.hub_lv_friends_list"));
		footerView = (ViewChanger )((LayoutInflater )getSystemService( Context.LAYOUT_INFLATER_SERVICE )).inflate( Resource.R("R.layout.hub_item_list_more_data"), null, false );
		hub_lv_friends_list.addFooterView( footerView );
		
		friendListViewAdapter = new ProfileFriendsListViewAdapter( this );
		
		hub_lv_friends_list.setAdapter( friendListViewAdapter );
		
		hub_lv_friends_list.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								
				// With no header, a position equal to the count is the footer row, so a tap there
				// opens nothing.
				if( !( friendListViewAdapter.getCount() == position ) ) {
					User user = friendListViewAdapter.getItem( position );	
					Dashboard.startInfoProfilePage( ActivityFriendsInfoProfileMoreFriends.this, user );
				}
			}
		} );
		
		hub_lv_friends_list.setOnScrollListener( new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// An empty list shows only the footer, so 0 + 1 == 1 and the first page loads
				// without any scrolling by the user.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				// loadingMore is set before the thread starts, so the scroll events that follow start
				// no other load until this page is added.
				if( ( lastInScreen == totalItemCount ) && !loadingMore ) {
					// This lock is on the Runnable, while the worker locks listData. The flag, set
					// on the UI thread before the thread starts, is what keeps loads one at a
					// time.
					synchronized ( loadMoreListItems ) {
						loadingMore = true;
						Thread thread =  new Thread( loadMoreListItems );
						thread.start();						
					}
				}
			}
		} );

	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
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

	@Override
	protected void onStop() {
		super.onStop();

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		hub_lv_friends_list.setOnItemClickListener( null );
		hub_lv_friends_list.setOnScrollListener( null );
		hub_lv_friends_list.setAdapter( null );
		hub_lv_friends_list = null;
		footerView = null;
		
		navigationTitle = null;
		opponentuid = null;
		
		friendListViewAdapter.destroy();
		friendListViewAdapter = null;
		
		user = null;
	}
	
	private Runnable loadMoreListItems = new Runnable() {
		public void run () {
			try {
				// Get next page of friends from the server
				synchronized ( friendListViewAdapter.listData ) {
					loadingMore = true;
					CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();

					final RosemaryWSFriend rosemaryWSFriend = new RosemaryWSFriend();
					// The offset is the list's current size, so after one page of 10 the next
					// request passes offset 10 with count 10.
					final ArrayList<User> userlist = (ArrayList<User>)rosemaryWSFriend.friendList( currentUser, opponentuid, numOfLoad, friendListViewAdapter.listData.size(), "all" ).get("friends");	
					// The adds happen on the UI thread, where the adapter reads the list, and the list
					// is told in the same message.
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
					
					// The footer shows its second child and the method returns before returnRes,
					// so loadingMore stays true and no later scroll starts a load.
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
						return;
					}
					
					
					
					try {
						// Queued behind the add runnable, so loadingMore clears only after the new
						// rows are in listData.
						runOnUiThread( returnRes );
					} catch ( NullPointerException e ) {
						finish();
					}
				}
			} catch ( NullPointerException e ) {
			}
			
		}
	};
	
	/**
	 * The only code that sets loadingMore back to false; a NullPointerException after onDestroy
	 * closes the screen instead.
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
