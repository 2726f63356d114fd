/*
 * Lists the games of the user passed in the Intent's "user" extra, fetched page by page from the
 * server's userGameList as the list scrolls. When the last row is on screen, the scroll listener
 * sets loadingMore and starts a thread on loadMoreListItems. That thread requests numOfLoad games
 * from offset listData.size(), posts the adds and a notify to the UI thread, and then posts
 * returnRes to clear loadingMore. An empty page switches the footer instead and leaves loadingMore
 * set, so paging stops. Tapping a game opens its game info page through Dashboard.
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
import com.daldavel.hub.api.resource.GameItem;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.api.ui.Dashboard;
import com.daldavel.hub.api.ui.ViewChanger;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.rosemary.RosemaryWSGame;

import java.util.ArrayList;

public class ActivityFriendsInfoProfileMoreGames extends Activity {
	private ProfileGamesListViewAdapter gamesListViewAdapter;
	/**
	 * Set before each load and cleared only by returnRes, so it also stays set for good after an
	 * empty page.
	 */
	private boolean loadingMore = false;

	// SETTING
	private static final int numOfLoad = 10;

	// view
	private ListView hub_lv_games_list;
	private ViewChanger footerView;
	
	// navigation
	private TextView navigationTitle;
	
	private String opponentuid;
	private User user = null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView( Resource.R("R.layout.hub_activity_friends_info_profile_more_games") );
		
		user = getIntent().getParcelableExtra( "user" );
		opponentuid = user.uid;

		// finish() does not return; the rest of onCreate still runs and the screen closes
		// afterwards.
		if( opponentuid == null ) {
			finish();
		}
		
		navigationTitle = (TextView)findViewById(Resource.R("R.id.navigationTitle"));
		navigationTitle.setText( user.nickname + "'s games" );

		hub_lv_games_list = (ListView )findViewById(Resource.R("R.id.hub_lv_games_list"));
		footerView = (ViewChanger )((LayoutInflater )getSystemService( Context.LAYOUT_INFLATER_SERVICE )).inflate( Resource.R("R.layout.hub_item_list_more_data"), null, false );
		hub_lv_games_list.addFooterView( footerView );
		
		gamesListViewAdapter = new ProfileGamesListViewAdapter( this );
		
		hub_lv_games_list.setAdapter( gamesListViewAdapter );
		
		hub_lv_games_list.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								
				// With no header, a position equal to the count is the footer row, so a tap there
				// opens no game.
				if( !( gamesListViewAdapter.getCount() == position ) ) {
					GameItem gameItem = gamesListViewAdapter.getItem( position );
					Dashboard.startInfoGamePage( ActivityFriendsInfoProfileMoreGames.this, gameItem );
				}
			}
		} );
		
		hub_lv_games_list.setOnScrollListener( new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: first visible 3 and 8 visible give 11, equal to a total of 11 (10 games
				// plus the footer), so the next page loads. An empty list shows just the footer,
				// so the first page loads at once.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				// loadingMore is set before the thread starts, so the scroll events that follow start
				// no other load until this page is added.
				if( ( lastInScreen == totalItemCount ) && !loadingMore ) {
					// The lock is on the Runnable, while the worker locks listData; the flag set
					// here is what keeps a second load from starting.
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
		
		runOnUiThread( new Runnable() {
			public void run() {
			}
		} );
		
	}
	
	@Override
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
	protected void onDestroy() {
		super.onDestroy();
		
		hub_lv_games_list.setOnItemClickListener( null );
		hub_lv_games_list.setOnScrollListener( null );
		hub_lv_games_list.setAdapter( null );
		hub_lv_games_list = null;
		footerView = null;
		
		navigationTitle = null;
		opponentuid = null;

		gamesListViewAdapter.destroy();
		gamesListViewAdapter = null;
		
		user = null;
	}
	
	private Runnable loadMoreListItems = new Runnable() {
		public void run () {
			try {
				// Get next page of games from the server
				synchronized ( gamesListViewAdapter.listData ) {
					loadingMore = true;
					
					CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
					final RosemaryWSGame rosemaryWSGame = new RosemaryWSGame();
					
					// After three full pages listData holds 30 games, so this call passes offset
					// 30 and count 10.
					final ArrayList<GameItem> gameList = (ArrayList<GameItem>)rosemaryWSGame.userGameList( currentUser, opponentuid, numOfLoad, gamesListViewAdapter.listData.size() ).get("games");
					
					// The list is added to on the UI thread, and notifyDataSetChanged runs in the same
					// message.
					runOnUiThread( new Runnable() {
						public void run() {
							try {
								for( int i = 0; i < gameList.size(); i++ ) {
									gamesListViewAdapter.listData.add( gameList.get(i) );
								}
								gamesListViewAdapter.notifyDataSetChanged();
							} catch ( NullPointerException e ) {
								finish();
							}
						}
					} );
					
					// An empty page shows the footer's second child and returns before returnRes,
					// leaving loadingMore true so scrolling starts no further load.
					if( gameList.size() == 0 ) {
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
						// Queued after the add runnable, so the UI thread adds the games before
						// loadingMore is cleared.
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
	 * The only code that sets loadingMore back to false; if onDestroy has already nulled the
	 * adapter, the screen closes instead.
	 */
	private Runnable returnRes = new Runnable() {
		public void run () {
			try {
				gamesListViewAdapter.notifyDataSetChanged();
				loadingMore = false;
			} catch ( NullPointerException e ) {
				finish();
			}
		}
	};

}
