/*
 * Shows the current user's game friends and loads more pages as the user scrolls. The list starts
 * from the FriendsManager's game-friend list. When the last row comes into view and no load is
 * running, a worker thread fetches the next page from the friend service. It adds the game friends
 * not already friends to that same list on the UI thread, then refreshes the adapter. An empty
 * page switches the footer to its end view and leaves loading blocked. Tapping a row opens that
 * user's profile.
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
import com.daldavel.hub.util.Util;

import java.util.ArrayList;

public class ActivityFriendsGameOfMine extends Activity {
	private TextView    	navigationTitle;
	private ListView    	hub_friends_game_list;
	private ViewChanger 	footerView;
	private FriendListViewAdapter   hub_lv_friend_game_adapter;
	
    /**
     * Page size for each request. The offset counts the game friends the server has sent (those
     * held when the screen opens, then each page, kept or not), so every page continues where the
     * last one ended.
     */
    private int numOfLoad = 10;
    /**
     * The offset for the next request. It starts at the number of game friends held when the
     * screen opens.
     */
    private int loaded;
    /**
     * Set before each load thread starts and cleared only by returnRes. After an empty page it
     * stays true, so no further loads start.
     */
    private boolean loadingMore = false;

    /**
     * Runs on a worker thread, so the network call here does not block the UI thread.
     */
    private Runnable loadMoreListItems = new Runnable() {
        public void run() {
            loadingMore = true;
            
            CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
            
            RosemaryWSFriend rosemaryWSFriend = new RosemaryWSFriend();
			@SuppressWarnings("unchecked")
			final ArrayList<User> userlist = (ArrayList<User>) rosemaryWSFriend
					.friendList(currentUser, currentUser.uid, numOfLoad,
							loaded, "game_friends").get("friends");
			loaded += userlist.size();
			// Only "game_friends" entries that aren't already friends are added, so a page can add
			// fewer than numOfLoad items. They are added on the UI thread, where the adapter reads
			// the list.
            runOnUiThread(new Runnable() {
                public void run() {
                    // Example: a page of 10 with 3 users already friends adds 7 rows, while loaded
                    // still rises by 10.
                    for (int i = 0; i < userlist.size(); i++)
                    {
                        // Game Friendtype
                        if(userlist.get(i).friendtype.equals("game_friends") && (currentUser.getFriendsManager().isFriend(userlist.get(i).uid) == false))
                        {
                            currentUser.getFriendsManager().getFriendsOfGame().add(userlist.get(i));
                        }
                    }
                    // Told in the same message as the adds, so no layout finds the count changed untold.
                    if (hub_lv_friend_game_adapter != null)
                        hub_lv_friend_game_adapter.notifyDataSetChanged();
                }
            });

            // An empty page means the server has nothing more. The footer's child 1 is its
            // end-of-data view.
            if (userlist.size() == 0) {
            	runOnUiThread(new Runnable() {
	                public void run() {
	                	try {
	    	                // all items data are loaded.
	                		// No more items ... turn into text
	    	                footerView.setDisplayedChild(1);
	                	} catch(NullPointerException e)
	                	{
	                		// footerView is null once onDestroy has run, so a late result just
	                		// finishes the activity.
	                		finish();
	                	}
	                }
	            });
            } else {
                // A non-empty page clears loadingMore through returnRes, so the next scroll to the
                // end can load again.
                runOnUiThread(returnRes);
            }
        }
    };

    /**
     * Runs on the UI thread. If onDestroy has already cleared the adapter, the
     * NullPointerException finishes the activity instead.
     */
    private Runnable returnRes = new Runnable() {
        public void run() {
        	try
        	{
		    // Loading completed
           		hub_lv_friend_game_adapter.notifyDataSetChanged();
                loadingMore = false;
        	} catch(NullPointerException e)
        	{
        		finish();
        	}
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(Resource.R("R.layout.hub_activity_friends_game"));
		
		navigationTitle 		= (TextView)findViewById(Resource.R("R.id.navigationTitle"));
		
		hub_friends_game_list = (ListView)findViewById(Resource.R("R.id.hub_friends_game_list"));
		
		// The footer is a ViewChanger that shows child 0 while more data may come and child 1 at
		// the end.
		footerView = (ViewChanger) (((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
		        Resource.R("R.layout.hub_item_list_more_data"), null, false));
        hub_friends_game_list.addFooterView(footerView);
		
		//
		// List Adapter setting
		//
		hub_lv_friend_game_adapter = new FriendListViewAdapter(this);
		hub_lv_friend_game_adapter.set(CSHubInternal.getInstance().getCurrentUser().getFriendsManager().getFriendsOfGame());
		// Friends already held count toward the offset, so the first request skips them.
		loaded = hub_lv_friend_game_adapter.getCount();
		
		hub_friends_game_list.setAdapter(hub_lv_friend_game_adapter);
		
		hub_friends_game_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				User user = hub_lv_friend_game_adapter.getItem(position);
				Dashboard.startInfoProfilePage(ActivityFriendsGameOfMine.this, user);
			}
		});
        hub_friends_game_list.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            public void onScrollStateChanged(AbsListView view, int scrollState) {}
            public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) 
            {
            	// Example: firstVisible 5 and visibleCount 6 give 11, which equals totalCount 11
            	// (this count includes the footer row), so the end is visible and a load is
            	// started.
            	int lastInScreen = firstVisible + visibleCount;
	            if(lastInScreen == totalCount) {
	                if(loadingMore == false) {
	    	            synchronized(loadMoreListItems) {
	    	            	// mark as loading before the thread starts so repeated scroll events don't start another load
	    	            	loadingMore = true;
                        // Each page gets its own thread, and the flag keeps them from overlapping.
                        Thread thread = new Thread(loadMoreListItems);
                        thread.start();
	                    }
	                }
	            }
            }
        });	
 	}
	
    @Override
    protected void onResume() {
        super.onResume();
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        		onBackPressed();
                return true;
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
        // Must release when onDestroy call
        hub_friends_game_list.setOnItemClickListener(null);
        hub_friends_game_list.setOnScrollListener(null);
        hub_friends_game_list.setAdapter(null);
        hub_friends_game_list = null;
        footerView = null;
        navigationTitle = null;
        
        hub_lv_friend_game_adapter.destroy();
        hub_lv_friend_game_adapter = null;
        
        // Recycles resources in the whole view tree once everything else is released.
        Util.recursiveRecycle(getWindow().getDecorView());
	}		
}
