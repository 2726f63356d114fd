package com.daldavel.hub.activity;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.daldavel.AppTestBase;
import com.daldavel.hub.api.CSHubType.HubCommandType;
import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.GameItem;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.api.ui.Dashboard;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.internal.UIAssistance;
import com.daldavel.hub.rosemary.RosemarySharedData;
import com.daldavel.hub.rosemary.RosemaryWSAccount;
import com.daldavel.hub.rosemary.RosemaryWSAuth;
import com.daldavel.hub.rosemary.RosemaryWSFriend;
import com.daldavel.hub.util.Util;
import com.daldavel.stub.engine.Engine;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Friends tab, profiles and a game's friends, with accounts at the hub server's stand-in. */
public class FriendsTest extends AppTestBase {
	/**
	 * This is static because each test runs on a new instance, and names must stay distinct across
	 * every test in the run.
	 */
	private static int accounts;

	@After
	public void homeTabAgain() {
		// The tab index is static and would otherwise carry over into the next test's dashboard.
		Dashboard.setTabIndex(Dashboard.TAB_HOME);
	}

	/** Joins a new account at the server; returns its name (its password is "secret1"). */
	private String join() {
		// The string concatenation runs left to right, so the counter is appended as digits, not
		// added. For example, a nanoTime remainder of 56789012 and counter 3 give "fr567890123".
		// The counter keeps two names apart when they are made within the same clock reading.
		String name = "fr" + System.nanoTime() % 100000000 + (accounts++);
		assertEquals("100", new RosemaryWSAuth().setJoin(name, name + "@example.com", Util.getMD5Hash("secret1".getBytes()), "20").get("result"));
		return name;
	}

	/** Logs the account in as the engine does and waits for its friends; returns its uid. */
	private String login(String name) throws Exception {
		// The engine logs out first and the test waits for it, so the callbacks awaited below
		// belong to this account's log-in.
		if (CSHubInternal.getInstance().isUserLoggedIn()) {
			HubConstant.HubLogout(HubCommandType.HubCommandType_Logout.ordinal());
			waitUntil(() -> !CSHubInternal.getInstance().isUserLoggedIn());
		}
		// The record is cleared so that contains() can match only the callbacks of this log-in.
		Engine.calls.clear();
		assertEquals(0, HubConstant.HubLogin(HubCommandType.HubCommandType_Login.ordinal(), name, "secret1"));
		// The friend list is fetched as part of the log-in, and both callbacks must arrive before
		// the user is read.
		waitUntil(() -> Engine.calls.contains("HubCallback HubCommandType_FriendList 0 null") && Engine.calls.contains("HubCallback HubCommandType_Login 0 null"));
		return CSHubInternal.getInstance().getCurrentUser().uid;
	}

	/** The next screen started (null: an intent without a class), skipping others; fails if none was. */
	private static Intent started(Class<?> screen) {
		// Intents that do not match are consumed, so a later call cannot find them.
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			// A null screen matches only an intent without a component, like the view intent a
			// link starts.
			if (screen == null ? next.getComponent() == null : next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName()))
				return next;
		}
		throw new AssertionError(screen + " was not started");
	}

	/** The Friends tab's group, as the dashboard starts it (the dashboard stays open); returns its first screen. */
	private ActivityFriends friendsTab() {
		// The dashboard is opened on the Friends tab only if it is not open already.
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

	/** The same from another game: the server then counts it among the games the account played. */
	private static CurrentUser device(String name, String gameIndex) {
		RosemarySharedData shared = RosemarySharedData.getRosemarySharedData();
		// gameIndex is swapped on the shared singleton, and the finally block puts it back. Later
		// server calls then act for this game again, even if device throws.
		String ours = ReflectionHelpers.getField(shared, "gameIndex");
		ReflectionHelpers.setField(shared, "gameIndex", gameIndex);
		try {
			return device(name);
		} finally {
			ReflectionHelpers.setField(shared, "gameIndex", ours);
		}
	}

	/**
	 * A user who played games 1001, 1002, 1003 and this one, with a comment, gender and blood type,
	 * and friends: some who also play this game and Castle Quest (1001), others who only play 1003.
	 * Returns the user's name, uid and the first friend's name.
	 */
	private String[] popular(int gameFriends, int otherFriends) {
		String p = join();
		CurrentUser pd = null;
		// This game's own index comes last, so pd ends as the session made in this game, and that
		// session is used for the changes below.
		for (String index : new String[] {"1001", "1002", "1003", ReflectionHelpers.getField(RosemarySharedData.getRosemarySharedData(), "gameIndex")})
			pd = device(p, index);
		new RosemaryWSAccount().setAccountInfoModify(pd, "8", "Hello there", "NOT");
		new RosemaryWSAccount().setAccountInfoModify(pd, "10", "F", "NOT");
		new RosemaryWSAccount().setAccountInfoModify(pd, "11", "AB", "NOT");
		String first = null;
		for (int i = 0; i < gameFriends + otherFriends; i++) {
			String f = join();
			// Game friends play game 1001 and then this game, and their last device is in this
			// game. Other friends play only 1003.
			CurrentUser fd = device(f, i < gameFriends ? "1001" : "1003");
			if (i < gameFriends)
				fd = device(f);
			assertEquals("100", new RosemaryWSFriend().friendRequest(fd, pd.uid, "hubsearch").get("result"));
			assertEquals("100", new RosemaryWSFriend().friendRequestAction(pd, fd.uid, "accept").get("result"));
			// Only the first friend made is returned.
			first = first == null ? f : first;
		}
		return new String[] {p, pd.uid, first};
	}

	/** Builds the screen that was started and waits until its paged list has reached its end. */
	private <T extends android.app.Activity> T paged(Class<T> screen, int rows) throws Exception {
		T page = Robolectric.buildActivity(screen, started(screen)).setup().get();
		ViewFlipper footer = ReflectionHelpers.getField(page, "footerView");
		// Footer child 1 means the list has loaded its last page.
		waitUntil(() -> footer.getDisplayedChild() == 1);
		ListView list = (ListView) ((View) footer.getParent());
		// The footer is counted by the list's adapter, so a list that reached its end holds rows +
		// 1 items.
		assertEquals(rows + 1, list.getAdapter().getCount());
		return page;
	}

	/** Opens the user's profile as the lists do; returns it once loaded. */
	private ActivityFriendsInfoProfile profile(String uid) throws Exception {
		User user = new User();
		user.uid = uid;
		if (!Dashboard.isOpen())
			Dashboard.open();
		assertTrue(Dashboard.startInfoProfilePage(game, user));
		ActivityFriendsInfoProfile page = Robolectric.buildActivity(ActivityFriendsInfoProfile.class, started(ActivityFriendsInfoProfile.class)).setup().get();
		// Flipper child 0 is the spinner while loading. Child 1 offers add, child 2 offers delete
		// for a friend, and child 3 is the user's own profile.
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
		// The static progress dialog is cleared once the requests have loaded or failed.
		waitUntil(() -> ReflectionHelpers.getStaticField(UIAssistance.class, "mProgressDialog") == null);
		assertEquals(toMe, friends.hub_lv_friend_request_to_me_adapter.getCount());
		assertEquals(fromMe, friends.hub_lv_friend_request_to_you_adapter.getCount());
		// Child 2 of the type flipper is the requests segment, child 1 is the friends list, and
		// child 0 is the logged-out notice.
		assertEquals(2, shown(friends, "hub_friendtype_flipper"));
		// The lists are as high as their rows, measured as the screen measures them: each row shows whole.
		idle();
		for (String list : new String[] {"hub_lv_friend_request_to_me", "hub_lv_friend_request_to_you"}) {
			ListView rows = (ListView) view(friends, list);
			for (int i = 0; i < rows.getChildCount(); i++)
				assertTrue(list + " row " + i + " cut off", rows.getChildAt(i).getBottom() <= rows.getHeight());
		}
	}

	/** The row's button flipper: its child tells the row's state. */
	private ViewFlipper buttons(ActivityFriends friends, String list, int position) {
		// Idling lets the list lay out its rows before getChildAt. Child indexes match positions
		// only while the list is scrolled to its top.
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
		// Child 0 is shown with no friends, child 1 with a few, and child 2 adds "See all", which
		// the tests click as child 2.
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
		// Logged in on another device meanwhile, the requests fail: the wait ends and says why.
		view(friends, "hub_friend_1").performClick();
		// A log-in from another device makes this session invalid, so the next server request is
		// refused.
		device(a);
		view(friends, "hub_friend_2").performClick();
		waitUntil(() -> ReflectionHelpers.getStaticField(UIAssistance.class, "mProgressDialog") == null);
		assertEquals("Session is not valid; log in again", ShadowToast.getTextOfLatestToast());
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
		// The server's order of the two requests is not fixed, so the row is chosen by C's uid.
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
		// A's other session withdraws the request behind the list B has on screen.
		assertEquals("100", new RosemaryWSFriend().friendRequestAction(elsewhere, uidB, "cancel").get("result"));
		ViewFlipper toMe = buttons(friends, "hub_lv_friend_request_to_me", 0);
		toMe.findViewById(Resource.R("R.id.btn_accept")).performClick();
		// A failed accept puts the row back to deny and accept.
		waitUntil(() -> toMe.getDisplayedChild() == FriendRequestListViewAdapter.STATE_DENY_ACCEPT);
		assertEquals("실패하였습니다.", ShadowToast.getTextOfLatestToast());
		// A asks again so that the deny below has a request to act on.
		assertEquals("100", new RosemaryWSFriend().friendRequest(elsewhere, uidB, "hubsearch").get("result"));
		toMe.findViewById(Resource.R("R.id.btn_deny")).performClick();
		waitUntil(() -> toMe.getDisplayedChild() == FriendRequestListViewAdapter.STATE_REQUEST);
		assertEquals(0, friends.hub_lv_friend_game_adapter.getCount());
		assertEquals("[]", new RosemaryWSFriend().friendList(elsewhere, uidA, 10, 0, "all").get("friends").toString());

		// Asked once more, the row offers deny and accept again: shown again after the engine
		// fetched the requests, and refreshed.
		assertEquals("100", new RosemaryWSFriend().friendRequest(elsewhere, uidB, "hubsearch").get("result"));
		assertEquals(0, HubConstant.getFriendRequestList());
		waitUntil(() -> Engine.calls.contains("HubCallback HubCommandType_FriendRequestList 0 null"));
		LocalActivityManager tab = ((ActivityGroup) friends.getParent()).getLocalActivityManager();
		// Pausing and resuming the tab makes the screen read the requests the engine fetched.
		tab.dispatchPause(false);
		tab.dispatchResume();
		assertEquals(FriendRequestListViewAdapter.STATE_DENY_ACCEPT, buttons(friends, "hub_lv_friend_request_to_me", 0).getDisplayedChild());
		view(friends, "hub_friend_1").performClick();
		requests(friends, 1, 0);
		assertEquals(FriendRequestListViewAdapter.STATE_DENY_ACCEPT, buttons(friends, "hub_lv_friend_request_to_me", 0).getDisplayedChild());

		// Closed while a deny is on its way, the screen drops the answer.
		buttons(friends, "hub_lv_friend_request_to_me", 0).findViewById(Resource.R("R.id.btn_deny")).performClick();
		// The screen is destroyed before the deny is answered. The test waits until the server has
		// dropped the request, then sleeps and idles so that the late answer would run now and
		// fail this test if the closed screen used it.
		tab.dispatchDestroy(true);
		waitUntil(() -> uids(true).isEmpty());
		Thread.sleep(200);
		idle();
	}

	@Test
	public void aProfileAsksTellsWhoAskedFirstAndDeletesAFriend() throws Exception {
		String a = join(), b = join();
		String uidB = login(b), uidA = login(a);
		assertEquals("Friend request sent.", ask(uidB));
		// Asking twice reports the request already sent.
		assertEquals("You have already sent this player a request.", ask(uidB));
		login(b);
		// Asking someone who already asked you makes you friends at once.
		assertEquals("This player had already asked you. You are now friends.", ask(uidA));

		ActivityFriendsInfoProfile page = profile(uidA);
		assertEquals(2, shown(page, "hub_friend_btn_flipper"));
		view(page, "hub_btn_delete_friend").performClick();
		waitUntil(() -> shown(page, "hub_friend_btn_flipper") == 1);
		assertEquals("Friend removed.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shown(profile(uidA), "hub_friend_btn_flipper"));
	}

	@Test
	public void aProfileShowsTheUsersDetailsGamesAndFriendsAndPagesThroughThem() throws Exception {
		// This makes 11 friends: 5 who also play this game and 1001, and 6 who play only 1003.
		String[] p = popular(5, 6);
		login(p[2]);
		ActivityFriendsInfoProfile page = profile(p[1]);
		assertEquals(2, shown(page, "hub_friend_btn_flipper"));
		assertEquals(p[0], ((TextView) view(page, "navigationTitle")).getText().toString());
		assertEquals(p[0], ((TextView) view(page, "hub_tv_profile_username")).getText().toString());
		assertEquals("Hello there", ((TextView) view(page, "hub_tv_profile_comment")).getText().toString());
		assertEquals(p[0] + "'s friends", ((TextView) view(page, "statusBarFriendsList")).getText().toString());
		assertEquals(Resource.R("R.drawable.hub_gender_woman"), shadowOf(((ImageView) view(page, "hub_iv_profile_gender")).getDrawable()).getCreatedFromResId());
		assertEquals(Resource.R("R.drawable.hub_bloodtype_ab"), shadowOf(((ImageView) view(page, "hub_iv_profile_bloodtype")).getDrawable()).getCreatedFromResId());
		assertNotNull(((ImageView) view(page, "hub_iv_profile_country")).getDrawable());
		// The avatar (100 px at the server, the placeholder has 48) is fetched, then faded in.
		ImageView avatar = (ImageView) view(page, "hub_iv_profile_avatar");
		// The test waits until the 100 px avatar is in place or its fade-in has started.
		waitUntil(() -> avatar.getDrawable().getIntrinsicWidth() == 100 || avatar.getAnimation() != null);

		ListView games = (ListView) view(page, "hub_lv_games"), friends = (ListView) view(page, "hub_lv_friends");
		// The user played four games, but the profile shows three and offers "See all", which
		// pages through all four.
		assertEquals(3, games.getAdapter().getCount());
		assertEquals("Castle Quest", ((GameItem) games.getAdapter().getItem(0)).gamename);
		// Three of the eleven friends are shown, and "See all" pages through all eleven.
		assertEquals(3, friends.getAdapter().getCount());
		assertEquals(p[2], ((User) friends.getAdapter().getItem(0)).nickname);
		assertEquals(2, shown(page, "vf_hub_lv_games"));
		assertEquals(2, shown(page, "vf_hub_lv_friends"));

		((ViewGroup) view(page, "vf_hub_lv_friends")).getChildAt(2).performClick();
		android.app.Activity moreFriends = paged(ActivityFriendsInfoProfileMoreFriends.class, 11);
		((ViewGroup) view(page, "vf_hub_lv_games")).getChildAt(2).performClick();
		android.app.Activity moreGames = paged(ActivityFriendsInfoProfileMoreGames.class, 4);
		// Keys other than BACK go on to the system (volume), on these pages and on the Friends tab.
		ActivityFriends tab = friendsTab();
		// tab.getParent() is the Friends tab's group.
		for (android.app.Activity screen : new android.app.Activity[] {page, moreFriends, moreGames, tab, tab.getParent()})
			assertFalse(takesVolumeKey(screen));

		// Its menu: HOME closes the pages opened over the dashboard, EXIT closes the dashboard too.
		RoboMenu menu = new RoboMenu(page);
		page.onCreateOptionsMenu(menu);
		assertEquals("HOME", menu.getItem(0).getTitle());
		assertEquals("EXIT", menu.getItem(1).getTitle());
		page.onOptionsItemSelected(menu.getItem(0));
		assertTrue(page.isFinishing());
		assertTrue(Dashboard.isOpen());
		// The menu built for the first page is reused, and its EXIT item also closes the
		// dashboard.
		ActivityFriendsInfoProfile again = profile(p[1]);
		again.onOptionsItemSelected(menu.getItem(1));
		assertTrue(again.isFinishing());
		assertFalse(Dashboard.isOpen());
	}

	@Test
	public void myMorePagesAndAGamesFriendsPageThroughTheirLists() throws Exception {
		String[] p = popular(5, 6);
		login(p[0]);
		ActivityFriends friends = friendsTab();
		// Each list shows three players and then "See all".
		assertEquals(3, friends.hub_lv_friend_game_adapter.getCount());
		assertEquals(3, friends.hub_lv_friend_other_adapter.getCount());
		assertEquals(2, shown(friends, "vf_more_friend_game"));
		assertEquals(2, shown(friends, "vf_more_friend_other"));
		// A request accepted here puts its player at the top of the game friends that "See all" pages on from.
		String n = join();
		assertEquals("100", new RosemaryWSFriend().friendRequest(device(n), p[1], "hubsearch").get("result"));
		requests(friends, 1, 0);
		ViewFlipper row = buttons(friends, "hub_lv_friend_request_to_me", 0);
		row.findViewById(Resource.R("R.id.btn_accept")).performClick();
		waitUntil(() -> row.getDisplayedChild() == FriendRequestListViewAdapter.STATE_ADDED);
		// Friends made on another device since shift the server's pages: "See all" pages on by what
		// the server sent, not by what the list kept.
		CurrentUser me = CSHubInternal.getInstance().getCurrentUser();
		for (CurrentUser m : new CurrentUser[] {device(join()), device(join(), "1003")}) {
			assertEquals("100", new RosemaryWSFriend().friendRequest(m, p[1], "hubsearch").get("result"));
			assertEquals("100", new RosemaryWSFriend().friendRequestAction(me, m.uid, "accept").get("result"));
		}
		((ViewGroup) view(friends, "vf_more_friend_game")).getChildAt(2).performClick();
		ActivityFriendsGameOfMine all = paged(ActivityFriendsGameOfMine.class, 6);
		// Each friend must appear once, even though friends added elsewhere shifted the server's
		// pages.
		TreeSet<String> once = new TreeSet<String>();
		for (int i = 0; i < 6; i++)
			assertTrue(once.add(((User) ((ListView) view(all, "hub_friends_game_list")).getAdapter().getItem(i)).uid));
		((ViewGroup) view(friends, "vf_more_friend_other")).getChildAt(2).performClick();
		paged(ActivityFriendsOtherOfMine.class, 6);

		// The engine shows the user's own profile; its first game opens that game's page.
		assertEquals(0, HubConstant.HubShowUserProfile(Long.parseLong(p[1])));
		idle();
		ActivityFriendsInfoProfile page = Robolectric.buildActivity(ActivityFriendsInfoProfile.class, started(ActivityFriendsInfoProfile.class)).setup().get();
		waitUntil(() -> shown(page, "hub_friend_btn_flipper") == 3);
		ListView games = (ListView) view(page, "hub_lv_games");
		idle();
		games.performItemClick(games.getChildAt(0), 0, 0);
		// A page size of 2 makes the five rows take several loads. The size is static, so the
		// finally block restores it for the other tests.
		int pageSize = ActivityFriendsInfoGame.numOfLoad;
		ActivityFriendsInfoGame.numOfLoad = 2;
		try {
			ActivityFriendsInfoGame game = paged(ActivityFriendsInfoGame.class, 5);
			assertEquals("Castle Quest", ((TextView) view(game, "hub_game_name")).getText().toString());
			assertEquals("Daldavel", ((TextView) view(game, "hub_game_publisher")).getText().toString());
			assertNotNull(((ImageView) view(game, "hub_game_icon")).getDrawable());
			ArrayList<View> link = new ArrayList<View>();
			game.getWindow().getDecorView().findViewsWithText(link, "About this game", View.FIND_VIEWS_WITH_TEXT);
			link.get(0).performClick();
			Intent description = started(null);
			assertEquals(Intent.ACTION_VIEW, description.getAction());
			assertTrue(description.getDataString(), description.getDataString().endsWith("/game?gameindex=1001"));
		} finally {
			ActivityFriendsInfoGame.numOfLoad = pageSize;
		}
	}

	/** The uids of the user's friends, or of those in the user's requests, at the server, sorted. */
	private static String uids(boolean requests) {
		CurrentUser me = CSHubInternal.getInstance().getCurrentUser();
		TreeSet<String> uids = new TreeSet<String>();
		RosemaryWSFriend ws = new RosemaryWSFriend();
		for (Object user : (ArrayList<?>) (requests ? ws.friendRequestList(me).get("friendrequests") : ws.friendList(me, me.uid, 10, 0, "all").get("friends")))
			uids.add(((User) user).uid);
		return String.join(" ", uids);
	}

	/** The engine's last UserProfile answer, taken from the record. */
	private String userProfile() throws Exception {
		String[] found = new String[1];
		// This takes the oldest answer still in the record and removes it, so the next call finds
		// the following answer rather than the same one.
		waitUntil(() -> (found[0] = Engine.calls.stream().filter(c -> c.startsWith("HubCallback HubCommandType_UserProfile")).findFirst().orElse(null)) != null);
		Engine.calls.remove(found[0]);
		return found[0];
	}

	@Test
	public void engineFriendCallsReachTheServerAndAnswerTheEngine() throws Exception {
		String a = join(), b = join(), c = join();
		// Before any log-in, every engine friend call returns -24.
		assertEquals(-24, HubConstant.requestMakeFriend(1001));
		assertEquals(-24, HubConstant.setFriendRequestAction(1001, "HubFriendRequestActionType_Accept"));
		assertEquals(-24, HubConstant.getFriendRequestList());
		assertEquals(-24, HubConstant.getUserProfile(1001));
		assertEquals(-24, HubConstant.HubShowUserProfile(1001));
		String uidB = login(b), uidC = login(c), uidA = login(a);
		// Uid 0 is refused with -9.
		assertEquals(-9, HubConstant.requestMakeFriend(0));
		assertEquals(0, HubConstant.requestMakeFriend(Long.parseLong(uidB)));
		assertEquals(0, HubConstant.requestMakeFriend(Long.parseLong(uidC)));
		waitUntil(() -> uids(true).equals(uidB + " " + uidC));
		assertEquals(0, HubConstant.setFriendRequestAction(Long.parseLong(uidC), "HubFriendRequestActionType_Cancel"));
		waitUntil(() -> uids(true).equals(uidB));

		login(b);
		assertEquals(0, HubConstant.getFriendRequestList());
		assertEquals(0, HubConstant.setFriendRequestAction(Long.parseLong(uidA), "HubFriendRequestActionType_Accept"));
		waitUntil(() -> uids(false).equals(uidA));
		assertEquals("100", new RosemaryWSFriend().friendRequest(device(c), uidB, "hubsearch").get("result"));
		login(b);

		// Lists from what the hub holds: friends since the log-in, requests since the Friends tab showed them.
		String[] all = HubConstant.createUserList("AllFriends");
		// Entry 0 holds the count as a string, followed by each user's uid and nickname.
		assertEquals("1", all[0]);
		assertEquals(uidA, all[1]);
		assertEquals(a, all[2]);
		assertEquals(uidA, HubConstant.createUserList("GameFriends")[1]);
		assertEquals("0", HubConstant.createUserList("OtherFriends")[0]);
		// Requests are empty until the Friends tab has loaded them.
		assertEquals("0", HubConstant.createUserList("ReqFromOther")[0]);
		requests(friendsTab(), 1, 0);
		assertEquals(uidC, HubConstant.createUserList("ReqFromOther")[1]);
		assertEquals("0", HubConstant.createUserList("ReqByMe")[0]);
		// An unknown list name gives null.
		assertNull(HubConstant.createUserList("Nobody"));

		// A friend's profile is answered from the list, another user's from the server.
		assertEquals(0, HubConstant.getUserProfile(Long.parseLong(uidA)));
		assertTrue(userProfile().startsWith("HubCallback HubCommandType_UserProfile 0 [HubParamUser, " + uidA + ", " + uidA + ","));
		assertTrue(Engine.calls.toString(), Engine.calls.stream().anyMatch(call -> call.startsWith("HubAddUserData [" + uidA + ", " + a + ",")));
		assertEquals(0, HubConstant.getUserProfile(Long.parseLong(uidC)));
		assertTrue(userProfile().startsWith("HubCallback HubCommandType_UserProfile 0 [HubParamUser, " + uidC + ", " + uidC + ","));
		assertTrue(Engine.calls.stream().anyMatch(call -> call.startsWith("HubAddUserData [" + uidC + ", " + c + ",")));
		// A uid with no account is answered with -1.
		assertEquals(0, HubConstant.getUserProfile(99999999));
		assertTrue(userProfile().startsWith("HubCallback HubCommandType_UserProfile -1 "));

		assertEquals(0, HubConstant.setFriendRequestAction(Long.parseLong(uidC), "HubFriendRequestActionType_Deny"));
		waitUntil(() -> uids(true).isEmpty());
		assertEquals(0, HubConstant.setFriendRequestAction(Long.parseLong(uidA), "HubFriendRequestActionType_Remove"));
		waitUntil(() -> uids(false).isEmpty());
	}

	/** The engine's request calls, made on its GL thread: the hub's requests fetched, each outcome answered. */
	@Test
	public void engineRequestCallsAnswerTheEngine() throws Exception {
		String me = join(), a = join(), b = join(), c = join(), d = join();
		CurrentUser ad = device(a), bd = device(b), dd = device(d);
		String uidMe = device(me).uid, uidC = device(c).uid;
		RosemaryWSFriend ws = new RosemaryWSFriend();
		assertEquals("100", ws.friendRequest(ad, uidMe, "hubsearch").get("result"));
		assertEquals("100", ws.friendRequest(bd, uidMe, "hubsearch").get("result"));
		assertEquals("100", ws.friendRequest(device(me), uidC, "hubsearch").get("result"));
		login(me);

		// onGlThread returns a boxed value, so it is cast for the int comparison.
		assertEquals(0, (int) onGlThread(HubConstant::getFriendRequestList));
		waitUntil(() -> Engine.calls.contains("HubCallback HubCommandType_FriendRequestList 0 null"));
		String[] fromOther = onGlThread(() -> HubConstant.createUserList("ReqFromOther"));
		assertEquals("2", fromOther[0]);
		// Each user fills 11 entries after the leading count, so user k's uid sits at 1 + 11 * k:
		// index 1 for the first user and 12 for the second. The server's order is not fixed, so
		// both are compared as a set.
		assertEquals(new TreeSet<String>(Arrays.asList(ad.uid, bd.uid)), new TreeSet<String>(Arrays.asList(fromOther[1], fromOther[12])));
		String[] byMe = onGlThread(() -> HubConstant.createUserList("ReqByMe"));
		assertEquals("1", byMe[0]);
		assertEquals(uidC, byMe[1]);

		assertEquals(0, (int) onGlThread(() -> HubConstant.requestMakeFriend(Long.parseLong(dd.uid))));
		waitUntil(() -> Engine.calls.contains("HubCallback HubCommandType_FriendRequest 0 null"));
		assertEquals(0, (int) onGlThread(() -> HubConstant.setFriendRequestAction(Long.parseLong(ad.uid), "HubFriendRequestActionType_Accept")));
		waitUntil(() -> Engine.calls.contains("HubCallback HubCommandType_FriendRequestAction 0 null"));
		// B withdraws its request, so accepting it reports -1.
		assertEquals("100", ws.friendRequest(bd, uidMe, "cancel").get("result"));
		assertEquals(0, (int) onGlThread(() -> HubConstant.setFriendRequestAction(Long.parseLong(bd.uid), "HubFriendRequestActionType_Accept")));
		waitUntil(() -> Engine.calls.contains("HubCallback HubCommandType_FriendRequestAction -1 null"));
		// Only A's accepted request made a friend, because D's request was never answered.
		assertEquals(ad.uid, uids(false));
	}

	@Test
	public void friendsTabShowsItsNoticeLoggedOut() {
		Dashboard.open(Dashboard.TAB_FRIEND);
		// The dashboard is built from the intent that Dashboard.open started.
		TabController dashboard = Robolectric.buildActivity(TabController.class, started(TabController.class)).setup().get();
		idle();
		ActivityGroupFriends group = (ActivityGroupFriends) dashboard.getLocalActivityManager().getActivity("ActivityGroupFriends");
		ActivityFriends friends = (ActivityFriends) group.getLocalActivityManager().getCurrentActivity();
		assertEquals(0, shown(friends, "hub_friendtype_flipper"));
		assertEquals(View.VISIBLE, view(friends, "navigationTitle").getVisibility());
		// While logged out, the segment and search button stay hidden.
		assertEquals(View.INVISIBLE, view(friends, "segment_friendtype").getVisibility());
		assertEquals(View.INVISIBLE, view(friends, "hub_btn_search_friends").getVisibility());
	}
}
