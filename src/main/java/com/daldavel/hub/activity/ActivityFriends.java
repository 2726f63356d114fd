/*
 * Friends screen of the hub, with two tabs picked by a radio segment: friends (game friends and
 * other friends) and friend requests (to-me and to-you). Four ListViews are fed by adapters that
 * are filled from the current user's FriendsManager cache. onResume picks the logged-out or
 * logged-in layout and reloads the adapters, and choosing the requests tab also fetches fresh
 * requests from the server. Buttons on request rows call the friend web service on a worker thread
 * and post a new row state back to the UI thread. List heights are set by hand to row count times
 * cell_height, and onDestroy nulls the adapter fields, which the posted results check before
 * touching them.
 */
package com.daldavel.hub.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daldavel.hub.api.async.AsyncDelegateFriendRequestList;
import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.api.ui.Dashboard;
import com.daldavel.hub.api.ui.ViewChanger;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.internal.UIAssistance;
import com.daldavel.hub.rosemary.RosemaryWSFriend;
import com.daldavel.hub.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Runs embedded in other activities: its loading dialogs use getParent() as their context, and
 * Back closes the hub through getParent().getParent().
 */
public class ActivityFriends extends HubActivity {
    public static int numOfLoad = 3;
    /**
     * Pixel height of one list row, divider included. It is static, so every instance shares it,
     * and it holds 76 only until onCreate replaces it with the density-based value. Every list
     * height set in this class is a whole multiple of it.
     */
    private static int cell_height = 76;
    /**
     * Static, so it outlives a single instance. onResume forces the first tab only while it is
     * false and sets it to true on every call, and nothing in this class sets it back. So only the
     * first resume in the process resets the tab, and later resumes keep the tab the user left
     * selected.
     */
    public static boolean isInitInUserLoggin = false;

    /**
     * The refresh methods size these four lists by hand to rows × cell_height; their height does
     * not follow their content on its own.
     */
    private ListView hub_lv_friend_game;
    private ListView hub_lv_friend_other;
    private ListView hub_lv_friend_request_to_me;
    private ListView hub_lv_friend_request_to_you;

    private TextView navigationTitle;
    /**
     * Child 0 is the logged-out page, child 1 the friends tab and child 2 the requests tab.
     * onResume and the segment listener keep it in step with the checked radio button.
     */
    private ViewChanger hub_friendtype_flipper;
    /**
     * Each of these shows child 0 when the user's total for that kind of friend is zero, child 1
     * for a total of one to three, and child 2 above three.
     */
    private ViewChanger vf_more_friend_game;
    private ViewChanger vf_more_friend_other;
    /**
     * Each of these shows child 0 when its request list is empty and child 1 otherwise.
     */
    private ViewChanger vf_friend_request_to_me_no_list;
    private ViewChanger vf_friend_request_to_you_no_list;
    private ImageButton hub_btn_search_friends;

    /**
     * These are public and are set to null in onDestroy, so any posted Runnable that uses them
     * must test for null first, as the click handlers do.
     */
    public FriendListViewAdapter hub_lv_friend_game_adapter;
    public FriendListViewAdapter hub_lv_friend_other_adapter;
    public FriendRequestListViewAdapter hub_lv_friend_request_to_me_adapter;
    public FriendRequestListViewAdapter hub_lv_friend_request_to_you_adapter;

    private RadioGroup segment_friendtype;

    private boolean isLoadFriendList = false;
    private boolean isLoadFriendRequestList = false;

    /**
     * Binds every view and adapter. Views and layouts are looked up by resource name through
     * Resource.R, so setContentView has to come before any findViewById here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(Resource.R("R.layout.hub_activity_friends"));
        
        // Row height: 52dp converted to pixels, plus the divider
        cell_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, getResources().getDisplayMetrics()) + 3;
        
        hub_lv_friend_game = (ListView) findViewById(Resource.R("R.id.hub_lv_friend_game"));
        hub_lv_friend_other = (ListView) findViewById(Resource.R("R.id.hub_lv_friend_other"));
        hub_lv_friend_request_to_me = (ListView) findViewById(Resource.R("R.id.hub_lv_friend_request_to_me"));
        hub_lv_friend_request_to_you = (ListView) findViewById(Resource.R("R.id.hub_lv_friend_request_to_you"));

        navigationTitle = (TextView)findViewById(Resource.R("R.id.navigationTitle"));
        hub_friendtype_flipper = (ViewChanger)findViewById(Resource.R("R.id.hub_friendtype_flipper"));
        vf_more_friend_game = (ViewChanger)findViewById(Resource.R("R.id.vf_more_friend_game"));
        vf_more_friend_other = (ViewChanger)findViewById(Resource.R("R.id.vf_more_friend_other"));
        vf_friend_request_to_me_no_list = (ViewChanger)findViewById(Resource.R("R.id.vf_friend_request_to_me_no_list"));
        vf_friend_request_to_you_no_list = (ViewChanger)findViewById(Resource.R("R.id.vf_friend_request_to_you_no_list"));
        hub_btn_search_friends = (ImageButton)findViewById(Resource.R("R.id.hub_btn_search_friends"));

        segment_friendtype = (RadioGroup) findViewById(Resource.R("R.id.segment_friendtype"));
        // The first tab is checked before the listener is attached, so this initial choice starts
        // no listener call and no network load.
        segment_friendtype.check(Resource.R("R.id.hub_friend_1"));
        // Acts only for a logged-in user. The friends tab re-lays out the cached rows, and the
        // requests tab also fetches fresh requests from the server each time it is chosen. This
        // callback runs on the UI thread, where runOnUiThread runs its Runnable at once, so the
        // cached data is shown before the fetch starts.
        segment_friendtype.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                CSHubInternal.log("mj", "onCheckedChanged Radio id is " + segment_friendtype.getCheckedRadioButtonId());

                if (CSHubInternal.getInstance().isUserLoggedIn())
                {
                    if (checkedId == Resource.R("R.id.hub_friend_1"))
                    {
                        ActivityFriends.this.runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                hub_friendtype_flipper.setDisplayedChild(1);
                                refreshListViewForFriendsTab();
                            }
                        });
                        
                        if(!isLoadFriendList)
                        {
                            isLoadFriendList = !isLoadFriendList;
                        }
                    }
                    else if (checkedId == Resource.R("R.id.hub_friend_2"))
                    {
                        ActivityFriends.this.runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                hub_friendtype_flipper.setDisplayedChild(2);
                                                                
                                refreshListViewForRequestsTab();
                            }
                        });
                        
                        // Runs after the cached request rows are shown; on success it replaces
                        // them with the server's lists and resizes both request lists.
                        refreshFriendRequestList();
                    }
                }
            }
        });

        // The adapters get the activity as their context, and the request adapters also take the
        // state that new rows start in.
        hub_lv_friend_game_adapter = new FriendListViewAdapter(this);
        hub_lv_friend_other_adapter = new FriendListViewAdapter(this);

        hub_lv_friend_game_adapter.setMaxCount(3);
        hub_lv_friend_other_adapter.setMaxCount(3);

        // To-me rows start in the deny/accept state and to-you rows in the cancel state, each with
        // its own row layout. The click handlers below move single rows between these states by
        // position.
        hub_lv_friend_request_to_me_adapter = new FriendRequestListViewAdapter(this, FriendRequestListViewAdapter.STATE_DENY_ACCEPT, Resource.R("R.layout.hub_item_friend_request_to_me_cell"));
        hub_lv_friend_request_to_you_adapter = new FriendRequestListViewAdapter(this, FriendRequestListViewAdapter.STATE_CANCEL, Resource.R("R.layout.hub_item_friend_request_to_you_cell"));

        hub_lv_friend_game.setAdapter(hub_lv_friend_game_adapter);
        hub_lv_friend_other.setAdapter(hub_lv_friend_other_adapter);
        hub_lv_friend_request_to_me.setAdapter(hub_lv_friend_request_to_me_adapter);
        hub_lv_friend_request_to_you.setAdapter(hub_lv_friend_request_to_you_adapter);

        // All four lists open the profile page of the tapped user. The page is started from
        // CSHubInternal's main activity, not from this one.
        hub_lv_friend_game.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CSHubInternal.log("mk", "hub_lv_friend_game with index : " + position);
                User user = hub_lv_friend_game_adapter.getItem(position);
                Dashboard.startInfoProfilePage(CSHubInternal.getInstance().getMainActivity(), user);
            }
        });

        hub_lv_friend_other.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CSHubInternal.log("mk", "hub_lv_friend_other with index : " + position);
                User user = hub_lv_friend_other_adapter.getItem(position);
                Dashboard.startInfoProfilePage(CSHubInternal.getInstance().getMainActivity(), user);
            }
        });
        hub_lv_friend_request_to_me.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CSHubInternal.log("mk", "hub_lv_friend_request_to_me with index : " + position);
                User user = hub_lv_friend_request_to_me_adapter.getItem(position);
                Dashboard.startInfoProfilePage(CSHubInternal.getInstance().getMainActivity(), user);
            }
        });
        hub_lv_friend_request_to_you.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CSHubInternal.log("mk", "hub_lv_friend_request_to_you with index : " + position);
                User user = hub_lv_friend_request_to_you_adapter.getItem(position);
                Dashboard.startInfoProfilePage(CSHubInternal.getInstance().getMainActivity(), user);
            }
        });
    }

    /**
     * A new intent for the running instance reloads all four adapters from the FriendsManager
     * cache. No list heights are recomputed here, so rows beyond the current height wait for the
     * next refresh.
     */
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();

        hub_lv_friend_game_adapter.set(currentUser.getFriendsManager().getFriendsOfGame());
        hub_lv_friend_other_adapter.set(currentUser.getFriendsManager().getFriendsOfOther());
        hub_lv_friend_request_to_me_adapter.set(currentUser.getFriendsManager().getFriendsOfRequestToMe());
        hub_lv_friend_request_to_you_adapter.set(currentUser.getFriendsManager().getFriendsOfRequestToYou());
    }

    /**
     * Only the two friend adapters are refreshed here, and only when logged in; onResume, which
     * follows, reloads all four. onStart runs on the UI thread, so the posted Runnable runs
     * immediately.
     */
    protected void onStart()
    {

        super.onStart();

        if (CSHubInternal.getInstance().isUserLoggedIn())
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();

                    hub_lv_friend_game_adapter.set(currentUser.getFriendsManager().getFriendsOfGame());
                    hub_lv_friend_other_adapter.set(currentUser.getFriendsManager().getFriendsOfOther());
                }
            });
        }
    }

    @Override
    protected void onResume()
    {

        super.onResume();
        
        // The tab is forced back to the first one only on the first resume; see
        // isInitInUserLoggin.
        if(!isInitInUserLoggin)
        {
            segment_friendtype.check(Resource.R("R.id.hub_friend_1"));
        }

        isInitInUserLoggin = true;
        
        CSHubInternal.log("mj", "onResume Radio id is " + segment_friendtype.getCheckedRadioButtonId());

        // Logged out: only the navigation title and flipper child 0 are shown. The adapters keep
        // whatever they held before.
        if (!CSHubInternal.getInstance().isUserLoggedIn())
        {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    navigationTitle.setVisibility(View.VISIBLE);
                    segment_friendtype.setVisibility(View.INVISIBLE);
                    hub_btn_search_friends.setVisibility(View.INVISIBLE);

                    hub_friendtype_flipper.setDisplayedChild(0);
                }
            });
        }
        else if (CSHubInternal.getInstance().isUserLoggedIn())
        {
            // Logged in: the header switches to the tab segment and the search button, the flipper
            // follows the checked tab, and all four adapters are reloaded from the cache.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    navigationTitle.setVisibility(View.GONE);
                    segment_friendtype.setVisibility(View.VISIBLE);
                    hub_btn_search_friends.setVisibility(View.VISIBLE);

                    // If neither tab id is checked, the flipper keeps the child it already shows.
                    int checkedId = segment_friendtype.getCheckedRadioButtonId();

                    if (checkedId == Resource.R("R.id.hub_friend_1"))
                    {
                        hub_friendtype_flipper.setDisplayedChild(1);
                    }
                    else if (checkedId == Resource.R("R.id.hub_friend_2"))
                    {
                        hub_friendtype_flipper.setDisplayedChild(2);
                    }

                    CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();

                    hub_lv_friend_game_adapter.set(currentUser.getFriendsManager().getFriendsOfGame());
                    hub_lv_friend_other_adapter.set(currentUser.getFriendsManager().getFriendsOfOther());
                    hub_lv_friend_request_to_me_adapter.set(currentUser.getFriendsManager().getFriendsOfRequestToMe());
                    hub_lv_friend_request_to_you_adapter.set(currentUser.getFriendsManager().getFriendsOfRequestToYou());
                    
                    // Sizing has to come after the set() calls above, because the heights are
                    // computed from the adapter counts.
                    refreshListViewForFriendsTab();
                    refreshListViewForRequestsTab();
                }
            });
        }

    }

    /**
     * Only logs the checked tab; nothing is saved or released here.
     */
    protected void onStop()
    {

        super.onStop();

        CSHubInternal.log("mj", "onStop Radio id is " + segment_friendtype.getCheckedRadioButtonId());

    }

    /**
     * Common pattern for the request-row buttons below. The button tag holds the row position as
     * an Integer; the row switches to a spinner, the server call runs on a new thread, and the
     * result state is posted back to the UI thread, which drops it if onDestroy has released the
     * adapters meanwhile.
     */
    public void clickDenyToMe(View targetView)
    {

        // The button's tag must be an Integer row index; any other tag type throws
        // ClassCastException on this line.
        final Integer position = (Integer) targetView.getTag();

        // Taken on the UI thread before the worker starts, and passed to the server call as the
        // acting user.
        final CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();

        runOnUiThread(new Runnable()
        {
            public void run()
            {
                hub_lv_friend_request_to_me_adapter.changeState(position, FriendRequestListViewAdapter.STATE_SPINNER, hub_lv_friend_request_to_me);
            }
        });

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // The row's user is read on the worker thread by the same position the spinner
                // state was set on. Only its uid goes to the server.
                User user = hub_lv_friend_request_to_me_adapter.getItem(position);

                RosemaryWSFriend rosemaryWSFriend = new RosemaryWSFriend();
                // This call returns its result map directly, which is why it runs on the new
                // thread and not on the UI thread.
                HashMap<String, String> returnObj = rosemaryWSFriend.friendRequestAction(currentUser, user.uid, "deny");

                // Only a "result" of exactly "100" counts as success. A missing key or any other
                // value, for example "300", takes the failure branch.
                if (returnObj.containsKey("result") && returnObj.get("result").equals("100"))
                {
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            if (hub_lv_friend_request_to_me_adapter == null) return;
                            // A denied row moves to the request state instead of being removed
                            // from the list.
                            hub_lv_friend_request_to_me_adapter.changeState(position, FriendRequestListViewAdapter.STATE_REQUEST,
                                    hub_lv_friend_request_to_me);

                        }
                    });
                }
                else
                {
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            if (hub_lv_friend_request_to_me_adapter == null) return;
                            UIAssistance.showToast(ActivityFriends.this, "실패하였습니다.");
                            // Failure puts the row back to deny/accept so the user can try again,
                            // and a failure toast is shown.
                            hub_lv_friend_request_to_me_adapter.changeState(position, FriendRequestListViewAdapter.STATE_DENY_ACCEPT,
                                    hub_lv_friend_request_to_me);
                        }
                    });
                }

            }
        }).start();
    }

    /**
     * Accepts the request in the tagged to-me row. On success the user is placed at the top of the
     * game friends list and the row shows that the user was added. On failure the row returns to
     * deny/accept and a toast is shown.
     */
    public void clickAcceptToMe(View targetView)
    {

        final Integer position = (Integer) targetView.getTag();

        final CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();

        runOnUiThread(new Runnable()
        {
            public void run()
            {
                hub_lv_friend_request_to_me_adapter.changeState(position, FriendRequestListViewAdapter.STATE_SPINNER, hub_lv_friend_request_to_me);
            }
        });

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Declared final so the success Runnable can add this same User to the game
                // friends adapter.
                final User user = hub_lv_friend_request_to_me_adapter.getItem(position);

                RosemaryWSFriend rosemaryWSFriend = new RosemaryWSFriend();
                HashMap<String, String> returnObj = rosemaryWSFriend.friendRequestAction(currentUser, user.uid, "accept");

                if (returnObj.containsKey("result") && returnObj.get("result").equals("100"))
                {
                    // The adapter is changed on the UI thread, in the same message that tells the
                    // list about it.
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            // Testing one adapter covers both used below, because onDestroy nulls
                            // all four together on the UI thread, which is also where this
                            // Runnable runs.
                            if (hub_lv_friend_game_adapter == null) return;
                            // Inserted at index 0 so the new friend comes first. The game list's
                            // height is not raised here, so the extra row fits only after the next
                            // refreshListViewForFriendsTab.
                            hub_lv_friend_game_adapter.add(0, user);
                            hub_lv_friend_request_to_me_adapter.changeState(position, FriendRequestListViewAdapter.STATE_ADDED, hub_lv_friend_request_to_me);
                            hub_lv_friend_game_adapter.notifyDataSetChanged();
                        }
                    });
                }
                else
                {
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            if (hub_lv_friend_request_to_me_adapter == null) return;
                            UIAssistance.showToast(ActivityFriends.this, "실패하였습니다.");
                            hub_lv_friend_request_to_me_adapter.changeState(position, FriendRequestListViewAdapter.STATE_DENY_ACCEPT,
                                    hub_lv_friend_request_to_me);
                        }
                    });
                }

            }
        }).start();
    }

    /**
     * Sends a friend request to the user in the tagged to-me row, passing the row's requestfrom
     * value with its uid. Unlike the actions above, three results are handled: 100, 300 and
     * anything else.
     */
    public void clickRequestToMe(View targetView)
    {

        final Integer position = (Integer) targetView.getTag();

        final CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();

        runOnUiThread(new Runnable()
        {
            public void run()
            {
                hub_lv_friend_request_to_me_adapter.changeState(position, FriendRequestListViewAdapter.STATE_SPINNER, hub_lv_friend_request_to_me);
            }
        });

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                final User user = hub_lv_friend_request_to_me_adapter.getItem(position);

                RosemaryWSFriend rosemaryWSFriend = new RosemaryWSFriend();
                HashMap<String, String> returnObj = rosemaryWSFriend.friendRequest(currentUser, user.uid, user.requestfrom);

                // Result 100 means the request went out, so the row moves to the cancel state.
                if (returnObj.containsKey("result") && returnObj.get("result").equals("100"))
                {
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            if (hub_lv_friend_request_to_me_adapter == null) return;
                            hub_lv_friend_request_to_me_adapter.changeState(position, FriendRequestListViewAdapter.STATE_CANCEL, hub_lv_friend_request_to_me);

                        }
                    });
                }
                else if (returnObj.containsKey("result") && returnObj.get("result").equals("300"))
                {
                    // Result 300 is handled like an acceptance: the user goes to the top of the
                    // game friends list and the row is marked as added.
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            if (hub_lv_friend_game_adapter == null) return;
                            hub_lv_friend_game_adapter.add(0, user);
                            hub_lv_friend_request_to_me_adapter.changeState(position, FriendRequestListViewAdapter.STATE_ADDED, hub_lv_friend_request_to_me);
                            hub_lv_friend_game_adapter.notifyDataSetChanged();
                        }
                    });
                }
                else
                {
                    // Any other result, or no "result" key at all, shows a failure toast and
                    // returns the row to the request state.
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            if (hub_lv_friend_request_to_me_adapter == null) return;
                            UIAssistance.showToast(ActivityFriends.this, "실패하였습니다.");
                            hub_lv_friend_request_to_me_adapter.changeState(position, FriendRequestListViewAdapter.STATE_REQUEST);
                        }
                    });
                }

            }
        }).start();

    }

    /**
     * Cancels the request in the tagged to-me row. Success returns the row to the request state,
     * from which clickRequestToMe can send it again. Failure puts the row back in the cancel state
     * with a toast.
     */
    public void clickCancelToMe(View targetView)
    {

        final Integer position = (Integer) targetView.getTag();

        final CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();

        runOnUiThread(new Runnable()
        {
            public void run()
            {
                hub_lv_friend_request_to_me_adapter.changeState(position, FriendRequestListViewAdapter.STATE_SPINNER, hub_lv_friend_request_to_me);
            }
        });

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                User user = hub_lv_friend_request_to_me_adapter.getItem(position);

                RosemaryWSFriend rosemaryWSFriend = new RosemaryWSFriend();
                HashMap<String, String> returnObj = rosemaryWSFriend.friendRequestAction(currentUser, user.uid, "cancel");

                // As in the other handlers, only "100" counts as success.
                if (returnObj.containsKey("result") && returnObj.get("result").equals("100"))
                {
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            if (hub_lv_friend_request_to_me_adapter == null) return;
                            hub_lv_friend_request_to_me_adapter.changeState(position, FriendRequestListViewAdapter.STATE_REQUEST,
                                    hub_lv_friend_request_to_me);

                        }
                    });
                }
                else
                {
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            if (hub_lv_friend_request_to_me_adapter == null) return;
                            UIAssistance.showToast(ActivityFriends.this, "실패하였습니다.");
                            hub_lv_friend_request_to_me_adapter.changeState(position, FriendRequestListViewAdapter.STATE_CANCEL,
                                    hub_lv_friend_request_to_me);
                        }
                    });
                }

            }
        }).start();
    }

    public void clickDenyToYou(View targetView)
    {
    }

    public void clickAcceptToYou(View targetView)
    {
    }

    /**
     * Same three-way result handling as clickRequestToMe, but on the to-you list: 100 gives the
     * cancel state, 300 adds the user to the game friends and marks the row as added, and anything
     * else restores the request state with a toast.
     */
    public void clickRequestToYou(View targetView)
    {

        final Integer position = (Integer) targetView.getTag();

        final CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();

        runOnUiThread(new Runnable()
        {
            public void run()
            {
                hub_lv_friend_request_to_you_adapter.changeState(position, FriendRequestListViewAdapter.STATE_SPINNER, hub_lv_friend_request_to_you);
            }
        });

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                final User user = hub_lv_friend_request_to_you_adapter.getItem(position);

                RosemaryWSFriend rosemaryWSFriend = new RosemaryWSFriend();
                // The requestfrom value of the row's user is sent along with the uid, as in
                // clickRequestToMe.
                HashMap<String, String> returnObj = rosemaryWSFriend.friendRequest(currentUser, user.uid, user.requestfrom);

                if (returnObj.containsKey("result") && returnObj.get("result").equals("100"))
                {
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            if (hub_lv_friend_request_to_you_adapter == null) return;
                            hub_lv_friend_request_to_you_adapter.changeState(position, FriendRequestListViewAdapter.STATE_CANCEL, hub_lv_friend_request_to_you);

                        }
                    });
                }
                else if (returnObj.containsKey("result") && returnObj.get("result").equals("300"))
                {
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            if (hub_lv_friend_game_adapter == null) return;
                            hub_lv_friend_game_adapter.add(0, user);
                            hub_lv_friend_request_to_you_adapter.changeState(position, FriendRequestListViewAdapter.STATE_ADDED, hub_lv_friend_request_to_you);
                            hub_lv_friend_game_adapter.notifyDataSetChanged();
                        }
                    });
                }
                else
                {
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            if (hub_lv_friend_request_to_you_adapter == null) return;
                            UIAssistance.showToast(ActivityFriends.this, "실패하였습니다.");
                            hub_lv_friend_request_to_you_adapter.changeState(position, FriendRequestListViewAdapter.STATE_REQUEST,
                                    hub_lv_friend_request_to_you);
                        }
                    });
                }

            }
        }).start();
    }

    /**
     * Cancels the request in the tagged to-you row. Success returns the row to the request state,
     * and failure puts it back in the cancel state with a toast.
     */
    public void clickCancelToYou(View targetView)
    {

        final Integer position = (Integer) targetView.getTag();

        final CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();

        runOnUiThread(new Runnable()
        {
            public void run()
            {
                hub_lv_friend_request_to_you_adapter.changeState(position, FriendRequestListViewAdapter.STATE_SPINNER, hub_lv_friend_request_to_you);
            }
        });

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                User user = hub_lv_friend_request_to_you_adapter.getItem(position);

                RosemaryWSFriend rosemaryWSFriend = new RosemaryWSFriend();
                HashMap<String, String> returnObj = rosemaryWSFriend.friendRequestAction(currentUser, user.uid, "cancel");

                // Only "100" counts as success; a missing key or any other value is a failure.
                if (returnObj.containsKey("result") && returnObj.get("result").equals("100"))
                {
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            if (hub_lv_friend_request_to_you_adapter == null) return;
                            hub_lv_friend_request_to_you_adapter.changeState(position, FriendRequestListViewAdapter.STATE_REQUEST,
                                    hub_lv_friend_request_to_you);

                        }
                    });
                }
                else
                {
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            if (hub_lv_friend_request_to_you_adapter == null) return;
                            UIAssistance.showToast(ActivityFriends.this, "실패하였습니다.");
                            hub_lv_friend_request_to_you_adapter.changeState(position, FriendRequestListViewAdapter.STATE_CANCEL,
                                    hub_lv_friend_request_to_you);
                        }
                    });
                }

            }
        }).start();
    }

    /**
     * Tears down in an order that keeps late Runnables harmless. Listeners and adapters are
     * detached from the views, each adapter's destroy() runs, and only then are the adapter fields
     * nulled, which the click handlers' posted results check for.
     */
    protected void onDestroy()
    {

    	navigationTitle = null;
    	hub_friendtype_flipper = null;
    	vf_more_friend_game = null;
    	vf_more_friend_other = null;
    	vf_friend_request_to_me_no_list = null;
    	vf_friend_request_to_you_no_list = null;
    	hub_btn_search_friends = null;
    	// The listener is removed before the field is nulled, so the group no longer refers back
    	// to this activity.
    	segment_friendtype.setOnCheckedChangeListener(null);
    	segment_friendtype = null;


    	// Click listeners are cleared and the lists let go of their adapters before those adapters
    	// are destroyed.
    	hub_lv_friend_game.setOnItemClickListener(null);
    	hub_lv_friend_other.setOnItemClickListener(null);
    	hub_lv_friend_request_to_me.setOnItemClickListener(null);
    	hub_lv_friend_request_to_you.setOnItemClickListener(null);
    	hub_lv_friend_game.setAdapter(null);
        hub_lv_friend_other.setAdapter(null);
        hub_lv_friend_request_to_me.setAdapter(null);
        hub_lv_friend_request_to_you.setAdapter(null);
        hub_lv_friend_game = null;
        hub_lv_friend_other = null;
        hub_lv_friend_request_to_me = null;
        hub_lv_friend_request_to_you = null;
    	
    	// destroy() is called while the fields still hold the adapters; the nulling just below
    	// must come after it.
    	hub_lv_friend_game_adapter.destroy();
    	hub_lv_friend_other_adapter.destroy();
    	hub_lv_friend_request_to_me_adapter.destroy();
    	hub_lv_friend_request_to_you_adapter.destroy();

    	hub_lv_friend_game_adapter = null;
    	hub_lv_friend_other_adapter = null;
    	hub_lv_friend_request_to_me_adapter = null;
    	hub_lv_friend_request_to_you_adapter = null;
        
        // The whole view tree, from the decor view down, is passed to Util.recursiveRecycle before
        // the superclass finishes destroying the activity.
        Util.recursiveRecycle(getWindow().getDecorView());
        super.onDestroy();
    }

    /**
     * Returning true marks the key as consumed, so super.onKeyDown does not handle it again.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        CSHubInternal.log("mj", "ActivityFriends keyCode : " + keyCode);

        // Back and search are handled here; other keys are passed on.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            onBackPressed();
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_SEARCH)
        {
            // The search key and clickFindFriends open the same page, from CSHubInternal's main
            // activity.
            Dashboard.startSearchFriendsPage(CSHubInternal.getInstance().getMainActivity());
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Closes the whole hub, not just this screen. The grandparent activity must be a
     * TabController, or the cast throws.
     */
    @Override
    public void onBackPressed()
    {

        // The soft keyboard is hidden for this window first, so it does not stay open after the
        // hub closes.
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        mgr.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

        ((TabController) getParent().getParent()).closeHub();
    }

    /**
     * Only passes the result on to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * HubActivity's result hook; this screen takes no action on results.
     */
    @Override
    void handleActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    /**
     * Bound to a view: closes the hub through Dashboard, without hiding the keyboard the way
     * onBackPressed does.
     */
    public void close(View targetView)
    {
        Dashboard.close();
    }

    /**
     * Bound to the search button; opens the friend search page from CSHubInternal's main activity.
     */
    public void clickFindFriends(View targetView)
    {

        Dashboard.startSearchFriendsPage(CSHubInternal.getInstance().getMainActivity());
    }

    private void refreshFriendList()
    {

        ActivityFriends.this.runOnUiThread(new Runnable()
        {
            public void run()
            {
                UIAssistance.showProgressDialog(ProgressDialog.show(ActivityFriends.this.getParent(), "", ActivityFriends.this
                        .getResources().getString(Resource.R("R.string.HUB_NETWORK_LOADING")), true, false, null));
            }
        });

        new Thread(new Runnable()
        {
            @Override
            public void run() {
                CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
                RosemaryWSFriend rosemaryWSFriend = new RosemaryWSFriend();

                HashMap<String, Object> returnObj = rosemaryWSFriend.friendList(currentUser, currentUser.uid, numOfLoad, 0, "both");

                final int game_friends_count = Integer.valueOf((String) returnObj.get("game_friends_count"));
                final int other_friends_count = Integer.valueOf((String) returnObj.get("other_friends_count"));
                ArrayList<User> userlist = (ArrayList<User>) returnObj.get("friends");

                for (int i = 0; i < userlist.size(); i++)
                {
                    if (userlist.get(i).friendtype.equals("game_friends"))
                    {
                        currentUser.getFriendsManager().getFriendsOfGame().add(userlist.get(i));

                        hub_lv_friend_game.getLayoutParams().height += cell_height;
                    }
                    else if (userlist.get(i).friendtype.equals("other_friends"))
                    {
                        currentUser.getFriendsManager().getFriendsOfOther().add(userlist.get(i));

                        hub_lv_friend_other.getLayoutParams().height += cell_height;
                    } 
                }

                ActivityFriends.this.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
                        hub_lv_friend_game_adapter.set(currentUser.getFriendsManager().getFriendsOfGame());
                        hub_lv_friend_other_adapter.set(currentUser.getFriendsManager().getFriendsOfOther());


                        if (game_friends_count == 0)
                        {
                            vf_more_friend_game.setDisplayedChild(0);
                        }
                        else
                        {
                            if (game_friends_count <= 3)
                            {
                                vf_more_friend_game.setDisplayedChild(1);
                            }
                            else
                            {
                                vf_more_friend_game.setDisplayedChild(2);
                            }
                        }

                        if (other_friends_count == 0)
                        {
                            vf_more_friend_other.setDisplayedChild(0);
                        }
                        else
                        {
                            if (other_friends_count <= 3)
                            {
                                vf_more_friend_other.setDisplayedChild(1);
                            }
                            else
                            {
                                vf_more_friend_other.setDisplayedChild(2);
                            }
                        }
                        hub_lv_friend_game_adapter.notifyDataSetChanged();
                        hub_lv_friend_other_adapter.notifyDataSetChanged();

                        UIAssistance.dismissProgressDialog();
                    }
                });
            }
        }).start();
    }

    /**
     * Loads both request lists from the server through FriendsManager. A loading dialog that
     * cannot be cancelled is shown before the call and dismissed in both onSuccess and onFail, so
     * every call has to end in one of them or the dialog stays up.
     */
    private void refreshFriendRequestList()
    {

        ActivityFriends.this.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // Shown over the parent activity. It is indeterminate and cannot be cancelled, so
                // only dismissProgressDialog closes it.
                UIAssistance.showProgressDialog(ProgressDialog.show(ActivityFriends.this.getParent(), "", ActivityFriends.this
                        .getResources().getString(Resource.R("R.string.HUB_NETWORK_LOADING")), true, false, null));
            }
        });

        // Taken on the calling thread and captured by the callback, which stores the new lists on
        // this same user.
        final CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();

        // Each callback posts its UI work with runOnUiThread, so it works no matter which thread
        // FriendsManager calls it on.
        currentUser.getFriendsManager().getFriendRequestList(new AsyncDelegateFriendRequestList()
        {
            @Override
            public void onSuccess(ArrayList<User> userList)
            {
                // Fresh lists, so repeated refreshes do not add duplicate entries; the adapters
                // keep showing the old ones until the UI thread sets these.
                currentUser.getFriendsManager().setFriendRequests(userList);
                ActivityFriends.this.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        // Reads the cache again instead of using userList, so the adapters get the
                        // to-me and to-you lists that setFriendRequests stored.
                        CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();

                        // The old rows' states go with the old lists.
                        hub_lv_friend_request_to_me_adapter.clear();
                        hub_lv_friend_request_to_you_adapter.clear();
                        // set() follows clear(), so the adapters hold only the fresh lists and the
                        // old row states are dropped.
                        hub_lv_friend_request_to_me_adapter.set(currentUser.getFriendsManager().getFriendsOfRequestToMe());
                        hub_lv_friend_request_to_you_adapter.set(currentUser.getFriendsManager().getFriendsOfRequestToYou());

                        // Heights are computed directly as count × cell_height; for example, 3
                        // requests with a cell_height of 81 give 243 pixels. An empty list gets a
                        // height of 0, and its no-list view shows child 0.
                        hub_lv_friend_request_to_me.getLayoutParams().height = hub_lv_friend_request_to_me_adapter.getCount() * cell_height;
                        hub_lv_friend_request_to_you.getLayoutParams().height = hub_lv_friend_request_to_you_adapter.getCount() * cell_height;
                        
                        if(hub_lv_friend_request_to_me_adapter.getCount() == 0)
                        {
                            vf_friend_request_to_me_no_list.setDisplayedChild(0);
                        }
                        else
                        {
                            vf_friend_request_to_me_no_list.setDisplayedChild(1);
                        }

                        if(hub_lv_friend_request_to_you_adapter.getCount() == 0)
                        {
                            vf_friend_request_to_you_no_list.setDisplayedChild(0);
                        }
                        else
                        {
                            vf_friend_request_to_you_no_list.setDisplayedChild(1);
                        }

                        // Heights and data change together before the dialog is dismissed, so the
                        // user never sees the new rows in a list of the old size.
                        hub_lv_friend_request_to_you_adapter.notifyDataSetChanged();
                        hub_lv_friend_request_to_me_adapter.notifyDataSetChanged();

                        UIAssistance.dismissProgressDialog();
                    }
                });

            }

            // On failure nothing is updated; the progress dialog shown above is dismissed and the
            // failure shown.
            @Override
            public void onFail(Object returnObj, String code, final String message)
            {
                // Only the dialog and a toast with the server's message are touched, so a failed
                // fetch leaves the cached rows and their heights as they were.
                ActivityFriends.this.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        UIAssistance.dismissProgressDialog();
                        UIAssistance.showToast(ActivityFriends.this, message);
                    }
                });
            }
        });
    }
    
    /**
     * Sizes the two friend lists and chooses their "more" views from the cache. It changes layout
     * params and notifies adapters, so it must run on the UI thread.
     */
    private void refreshListViewForFriendsTab()
    {
        // Reset first because the loops below add to the height. Without it, each call would grow
        // the lists by another full set of rows.
        hub_lv_friend_game.getLayoutParams().height = 0;
        hub_lv_friend_other.getLayoutParams().height = 0;
        
        CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
        
        // The FriendsManager totals choose the "more" views, while the heights come from adapter
        // rows, so the two can differ. For example, 3 rows and a total of 7 give a height of 3 ×
        // cell_height and child 2.
        int game_friends_count = currentUser.getFriendsManager().game_friends_count;
        int other_friends_count = currentUser.getFriendsManager().other_friends_count;
        
        for (int i = 0; i < hub_lv_friend_game_adapter.getCount(); i++)
        {
            hub_lv_friend_game.getLayoutParams().height += cell_height;
        }
        
        for (int i = 0; i < hub_lv_friend_other_adapter.getCount(); i++)
        {
            hub_lv_friend_other.getLayoutParams().height += cell_height;
        }
        
        hub_lv_friend_game_adapter.notifyDataSetChanged();
        hub_lv_friend_other_adapter.notifyDataSetChanged();
        
        // Thresholds: a total of 0 gives child 0, 1 to 3 gives child 1, and 4 or more gives child
        // 2; for example, 3 gives child 1 and 4 gives child 2.
        if (game_friends_count == 0)
        {
            vf_more_friend_game.setDisplayedChild(0);
        }
        else
        {
            if (game_friends_count <= 3)
            {
                vf_more_friend_game.setDisplayedChild(1);
            }
            else
            {
                vf_more_friend_game.setDisplayedChild(2);
            }
        }

        if (other_friends_count == 0)
        {
            vf_more_friend_other.setDisplayedChild(0);
        }
        else
        {
            if (other_friends_count <= 3)
            {
                vf_more_friend_other.setDisplayedChild(1);
            }
            else
            {
                vf_more_friend_other.setDisplayedChild(2);
            }
        }
    }
    
    /**
     * Sizes the two request lists to their adapter rows and chooses their no-list views. Like the
     * friends version, it must run on the UI thread.
     */
    private void refreshListViewForRequestsTab()
    {

        // Reset to zero before the loops add one cell_height per row, so repeated calls do not
        // pile up height.
        hub_lv_friend_request_to_me.getLayoutParams().height = 0;
        hub_lv_friend_request_to_you.getLayoutParams().height = 0;

        // Example: at density 2.0, 52dp is 104 pixels, plus 3 gives a cell_height of 107, so 2
        // to-me rows give 214 pixels.
        for (int i = 0; i < hub_lv_friend_request_to_me_adapter.getCount(); i++)
        {
            hub_lv_friend_request_to_me.getLayoutParams().height += cell_height;
        }
        
        for (int i = 0; i < hub_lv_friend_request_to_you_adapter.getCount(); i++)
        {
            hub_lv_friend_request_to_you.getLayoutParams().height += cell_height;
        }

        hub_lv_friend_request_to_me_adapter.notifyDataSetChanged();
        hub_lv_friend_request_to_you_adapter.notifyDataSetChanged();

        // Same rule as in refreshFriendRequestList: an empty list shows child 0 and a list with
        // rows shows child 1.
        if(hub_lv_friend_request_to_me_adapter.getCount() == 0)
        {
            vf_friend_request_to_me_no_list.setDisplayedChild(0);
        }
        else
        {
            vf_friend_request_to_me_no_list.setDisplayedChild(1);
        }

        if(hub_lv_friend_request_to_you_adapter.getCount() == 0)
        {
            vf_friend_request_to_you_no_list.setDisplayedChild(0);
        }
        else
        {
            vf_friend_request_to_you_no_list.setDisplayedChild(1);
        }
    }
    
    /**
     * Opens the full game friends screen as a new activity started from this one.
     */
    public void clickMoreFriendGame(View targetView)
    {
        Intent intent = new Intent(this, ActivityFriendsGameOfMine.class);
        startActivity(intent);
    }

    /**
     * Opens the full other friends screen as a new activity started from this one.
     */
    public void clickMoreFriendOther(View targetView)
    {
        Intent intent = new Intent(this, ActivityFriendsOtherOfMine.class);
        startActivity(intent);
    }

}
