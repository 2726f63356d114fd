package com.daldavel.hub.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.daldavel.AppTestBase;
import com.daldavel.hub.api.CSHubType.HubCommandType;
import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.api.ui.Dashboard;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.rosemary.RosemaryWSAuth;
import com.daldavel.hub.rosemary.RosemaryWSFriend;
import com.daldavel.hub.util.Util;
import com.daldavel.stub.engine.Engine;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Friends tab, profiles and a game's friends, with accounts at the hub server's stand-in. */
public class FriendsTest extends AppTestBase {
	private static int accounts;

	@After
	public void homeTabAgain() {
		Dashboard.setTabIndex(Dashboard.TAB_HOME);
	}

	/** Joins a new account at the server; returns its name (its password is "secret1"). */
	private String join() {
		String name = "fr" + System.nanoTime() % 100000000 + (accounts++);
		assertEquals("100", new RosemaryWSAuth().setJoin(name, name + "@example.com", Util.getMD5Hash("secret1".getBytes()), "20").get("result"));
		return name;
	}

	/** Logs the account in as the engine does and waits for its friends; returns its uid. */
	private String login(String name) throws Exception {
		if (CSHubInternal.getInstance().isUserLoggedIn()) {
			HubConstant.HubLogout(HubCommandType.HubCommandType_Logout.ordinal());
			waitUntil(() -> !CSHubInternal.getInstance().isUserLoggedIn());
		}
		Engine.calls.clear();
		assertEquals(0, HubConstant.HubLogin(HubCommandType.HubCommandType_Login.ordinal(), name, "secret1"));
		waitUntil(() -> Engine.calls.contains("HubCallback HubCommandType_FriendList 0 null"));
		return CSHubInternal.getInstance().getCurrentUser().uid;
	}

	/** The next screen started, skipping others; the test fails if none of that class was started. */
	private static Intent started(Class<?> screen) {
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			if (next.getComponent().getClassName().equals(screen.getName()))
				return next;
		}
		throw new AssertionError(screen.getSimpleName() + " was not started");
	}

	/** The Friends tab's group, as the dashboard starts it (the dashboard stays open); returns its first screen. */
	private ActivityFriends friendsTab() {
		if (!Dashboard.isOpen())
			Dashboard.open(Dashboard.TAB_FRIEND);
		ActivityGroupFriends group = Robolectric.buildActivity(ActivityGroupFriends.class).setup().get();
		idle();
		return (ActivityFriends) group.getLocalActivityManager().getCurrentActivity();
	}

	private static View view(android.app.Activity screen, String id) {
		return screen.findViewById(Resource.R("R.id." + id));
	}

	private static int shown(android.app.Activity screen, String flipper) {
		return ((ViewFlipper) view(screen, flipper)).getDisplayedChild();
	}

	/** Logs the account in on another device, as the app's protocol class does; returns that session. */
	private static CurrentUser device(String name) {
		HashMap<String, String> reply = new RosemaryWSAuth().setLogin(name, "secret1");
		CurrentUser user = new CurrentUser();
		user.uid = reply.get("uid");
		user.did = reply.get("did");
		user.sessionkey = reply.get("sessionkey");
		return user;
	}

	/** Opens the user's profile as the lists do; returns it once loaded. */
	private ActivityFriendsInfoProfile profile(String uid) throws Exception {
		User user = new User();
		user.uid = uid;
		if (!Dashboard.isOpen())
			Dashboard.open();
		assertTrue(Dashboard.startInfoProfilePage(game, user));
		ActivityFriendsInfoProfile page = Robolectric.buildActivity(ActivityFriendsInfoProfile.class, started(ActivityFriendsInfoProfile.class)).setup().get();
		waitUntil(() -> shown(page, "hub_friend_btn_flipper") != 0);
		return page;
	}

	/** Asks the user for friendship with their profile's add button; returns the toast. */
	private String ask(String uid) throws Exception {
		ActivityFriendsInfoProfile page = profile(uid);
		assertEquals(1, shown(page, "hub_friend_btn_flipper"));
		view(page, "hub_btn_add_friend").performClick();
		assertEquals(0, shown(page, "hub_friend_btn_flipper"));
		waitUntil(() -> shown(page, "hub_friend_btn_flipper") != 0);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Shows the requests segment and waits for both lists from the server. */
	private void requests(ActivityFriends friends, int toMe, int fromMe) throws Exception {
		view(friends, "hub_friend_2").performClick();
		waitUntil(() -> friends.hub_lv_friend_request_to_me_adapter.getCount() == toMe && friends.hub_lv_friend_request_to_you_adapter.getCount() == fromMe);
		assertEquals(2, shown(friends, "hub_friendtype_flipper"));
	}

	/** The row's button flipper: its child tells the row's state. */
	private ViewFlipper buttons(ActivityFriends friends, String list, int position) {
		idle();
		return (ViewFlipper) ((ListView) view(friends, list)).getChildAt(position).findViewById(Resource.R("R.id.btns_flipper"));
	}

	@Test
	public void aRequestIsSentSeenByTheOtherAcceptedAndBothAreFriends() throws Exception {
		String a = join(), b = join();
		String uidB = login(b);
		String uidA = login(a);
		assertEquals("Friend request sent.", ask(uidB));

		ActivityFriends friends = friendsTab();
		assertEquals(1, shown(friends, "hub_friendtype_flipper"));
		assertEquals(0, shown(friends, "vf_more_friend_game"));
		requests(friends, 0, 1);
		assertEquals(b, friends.hub_lv_friend_request_to_you_adapter.getItem(0).nickname);
		assertEquals(FriendRequestListViewAdapter.STATE_CANCEL, buttons(friends, "hub_lv_friend_request_to_you", 0).getDisplayedChild());
		assertEquals(0, shown(friends, "vf_friend_request_to_me_no_list"));

		login(b);
		friends = friendsTab();
		requests(friends, 1, 0);
		assertEquals(a, friends.hub_lv_friend_request_to_me_adapter.getItem(0).nickname);
		ViewFlipper row = buttons(friends, "hub_lv_friend_request_to_me", 0);
		assertEquals(FriendRequestListViewAdapter.STATE_DENY_ACCEPT, row.getDisplayedChild());
		row.findViewById(Resource.R("R.id.btn_accept")).performClick();
		waitUntil(() -> row.getDisplayedChild() == FriendRequestListViewAdapter.STATE_ADDED);
		assertEquals(uidA, friends.hub_lv_friend_game_adapter.getItem(0).uid);

		login(a);
		friends = friendsTab();
		assertEquals(1, friends.hub_lv_friend_game_adapter.getCount());
		assertEquals(uidB, friends.hub_lv_friend_game_adapter.getItem(0).uid);
		assertEquals(1, shown(friends, "vf_more_friend_game"));
		assertEquals(0, shown(friends, "vf_more_friend_other"));
		requests(friends, 0, 0);
	}

	@Test
	public void requestsAreCancelledAskedAgainAndDeniedRowByRow() throws Exception {
		String a = join(), b = join(), c = join();
		String uidB = login(b), uidC = login(c), uidA = login(a);
		ask(uidB);
		ask(uidC);
		ActivityFriends friends = friendsTab();
		view(friends, "hub_btn_search_friends").performClick();
		started(ActivitySearchFriends.class);

		requests(friends, 0, 2);
		ViewFlipper row = buttons(friends, "hub_lv_friend_request_to_you", friends.hub_lv_friend_request_to_you_adapter.getItem(0).uid.equals(uidC) ? 0 : 1);
		row.findViewById(Resource.R("R.id.btn_cancel")).performClick();
		assertEquals(FriendRequestListViewAdapter.STATE_SPINNER, row.getDisplayedChild());
		waitUntil(() -> row.getDisplayedChild() == FriendRequestListViewAdapter.STATE_REQUEST);
		row.findViewById(Resource.R("R.id.btn_request")).performClick();
		waitUntil(() -> row.getDisplayedChild() == FriendRequestListViewAdapter.STATE_CANCEL);
		row.findViewById(Resource.R("R.id.btn_cancel")).performClick();
		waitUntil(() -> row.getDisplayedChild() == FriendRequestListViewAdapter.STATE_REQUEST);
		login(c);
		requests(friendsTab(), 0, 0);

		// B's list still shows A's request after A withdrew it on another device: accepting fails.
		login(b);
		friends = friendsTab();
		requests(friends, 1, 0);
		CurrentUser elsewhere = device(a);
		assertEquals("100", new RosemaryWSFriend().friendRequestAction(elsewhere, uidB, "cancel").get("result"));
		ViewFlipper toMe = buttons(friends, "hub_lv_friend_request_to_me", 0);
		toMe.findViewById(Resource.R("R.id.btn_accept")).performClick();
		waitUntil(() -> toMe.getDisplayedChild() == FriendRequestListViewAdapter.STATE_DENY_ACCEPT);
		assertEquals("실패하였습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals("100", new RosemaryWSFriend().friendRequest(elsewhere, uidB, "hubsearch").get("result"));
		toMe.findViewById(Resource.R("R.id.btn_deny")).performClick();
		waitUntil(() -> toMe.getDisplayedChild() == FriendRequestListViewAdapter.STATE_REQUEST);
		assertEquals(0, friends.hub_lv_friend_game_adapter.getCount());
		assertEquals("[]", new RosemaryWSFriend().friendList(elsewhere, uidA, 10, 0, "all").get("friends").toString());

		// Asked once more, the refreshed row offers deny and accept again.
		assertEquals("100", new RosemaryWSFriend().friendRequest(elsewhere, uidB, "hubsearch").get("result"));
		view(friends, "hub_friend_1").performClick();
		requests(friends, 1, 0);
		assertEquals(FriendRequestListViewAdapter.STATE_DENY_ACCEPT, buttons(friends, "hub_lv_friend_request_to_me", 0).getDisplayedChild());
	}

	@Test
	public void friendsTabShowsItsNoticeLoggedOut() {
		Dashboard.open(Dashboard.TAB_FRIEND);
		TabController dashboard = Robolectric.buildActivity(TabController.class, started(TabController.class)).setup().get();
		idle();
		ActivityGroupFriends group = (ActivityGroupFriends) dashboard.getLocalActivityManager().getActivity("ActivityGroupFriends");
		ActivityFriends friends = (ActivityFriends) group.getLocalActivityManager().getCurrentActivity();
		assertEquals(0, shown(friends, "hub_friendtype_flipper"));
		assertEquals(View.VISIBLE, view(friends, "navigationTitle").getVisibility());
		assertEquals(View.INVISIBLE, view(friends, "segment_friendtype").getVisibility());
		assertEquals(View.INVISIBLE, view(friends, "hub_btn_search_friends").getVisibility());
	}
}
