package com.daldavel.hub.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.daldavel.AppTestBase;
import com.daldavel.HG.R;
import com.daldavel.hub.api.CSHubType.HubCommandType;
import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.api.ui.Dashboard;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.internal.UIAssistance;
import com.daldavel.hub.rosemary.RosemaryWSAuth;
import com.daldavel.hub.rosemary.RosemaryWSFriend;
import com.daldavel.hub.util.Util;
import com.daldavel.robolectric.ContactsProvider;
import com.daldavel.stub.engine.Engine;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The find-friends menu and its ways: address book, invite, Twitter (against its stand-in), Facebook, Google. */
public class FindFriendsTest extends AppTestBase {
	/**
	 * Static, so names stay unique across the test instances in one JVM.
	 */
	private static int accounts;

	/** Joins an account with this e-mail (or name@example.com) and returns its name. */
	private String join(String email) {
		String name = "ff" + System.nanoTime() % 1000000 + (accounts++);
		// The password goes as its MD5 hash; "100" means the account was made.
		assertEquals("100", new RosemaryWSAuth().setJoin(name, email == null ? name + "@example.com" : email, Util.getMD5Hash("secret1".getBytes()), "20").get("result"));
		return name;
	}

	/** Logs the account in as the engine does and opens the dashboard. */
	private void login(String name) throws Exception {
		// 0 only means the request was taken. The result arrives later as a HubCallback, hence the
		// wait.
		assertEquals(0, HubConstant.HubLogin(HubCommandType.HubCommandType_Login.ordinal(), name, "secret1"));
		waitUntil(() -> Engine.calls.toString().contains("HubCallback HubCommandType_Login 0"));
		assertTrue(Dashboard.open());
		// Takes the dashboard's intent, so the next getNextStartedActivity returns the screen
		// under test.
		shadowOf(game).getNextStartedActivity();
	}

	/** The position of the member row whose name starts with the account's. */
	private static int member(ListView list, String name) {
		// Rows read "name ( contact ) ", and the trailing space keeps "ff1" from matching "ff12".
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((User) list.getAdapter().getItem(i)).nickname.startsWith(name + " "))
				return i;
		throw new AssertionError(name + " not listed");
	}

	/** The engine's HubShowFindFriends opens the menu. */
	private ActivitySearchFriends openMenu() {
		assertEquals(0, HubConstant.HubShowFindFriends());
		idle();
		Intent menu = shadowOf(game).getNextStartedActivity();
		assertEquals(ActivitySearchFriends.class.getName(), menu.getComponent().getClassName());
		return Robolectric.buildActivity(ActivitySearchFriends.class, menu).setup().get();
	}

	/** Clicks the menu's entry and returns the screen it starts. */
	private Intent choose(ActivitySearchFriends menu, int position) {
		ListView list = (ListView) menu.findViewById(R.id.hub_lv_find_friends);
		list.performItemClick(list.getChildAt(position), position, 0);
		return shadowOf(menu).getNextStartedActivity();
	}

	/** A row of a screen's list, laid out as the screen shows it. */
	private View row(ListView list, int position) {
		// 480 px wide at the list's fixed height. Rows exist only after layout, and getChildAt
		// counts from the first visible row.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.getLayoutParams().height, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, list.getLayoutParams().height);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static int state(View row) {
		return ((ViewFlipper) row.findViewById(R.id.btns_flipper)).getDisplayedChild();
	}

	/** A string that R.java lacks, looked up by name as the hub does. */
	private String string(String name) {
		// Resource.R looks the id up by name at run time.
		return game.getString(Resource.R("R.string." + name));
	}

	/** The view showing this text on the screen, or null. */
	private static TextView text(View root, String text) {
		// Depth first; the first exact match wins.
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text))
			return (TextView) root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			TextView found = text(((ViewGroup) root).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void menuOpensEachWay() throws Exception {
		// -24 while nobody is logged in.
		assertEquals(-24, HubConstant.HubShowFindFriends());
		login(join(null));
		ActivitySearchFriends menu = openMenu();
		ListView list = (ListView) menu.findViewById(R.id.hub_lv_find_friends);
		// Five ways in a fixed order: device, invite, Facebook, Twitter, Google.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals(menu.getString(R.string.HUB_FINDFRIENDS_MENU_TWITTER), list.getAdapter().getItem(3));
		Class<?>[] screens = {ActivitySearchFriendsDevice.class, ActivitySearchFriendsInvite.class, ActivitySearchFriendsFacebook.class, ActivitySearchFriendsTwitter.class, ActivitySearchFriendsGoogle.class};
		Intent opened = null;
		for (int i = 0; i < screens.length; i++) {
			opened = choose(menu, i);
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());
		}
		Activity google = Robolectric.buildActivity(ActivitySearchFriendsGoogle.class, opened).setup().get();
		assertNotNull(text(google.getWindow().getDecorView(), google.getString(R.string.HUB_FINDFRIENDS_MENU_GOOGLE)));
		Activity invite = Robolectric.buildActivity(ActivitySearchFriendsInvite.class, choose(menu, 1)).setup().get();
		// The invite screen lets volume keys through to the system.
		assertFalse(takesVolumeKey(invite));
	}

	@Test
	public void facebookTokenIsReadFromItsCallback() {
		ActivityController<ActivitySearchFriendsFacebook> facebook = Robolectric.buildActivity(ActivitySearchFriendsFacebook.class).setup();
		// A cancelled sign-in comes back without a token.
		facebook.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("fbconnect://success?error_reason=user_denied&error=access_denied")));
		assertNull(ReflectionHelpers.getField(facebook.get(), "access_token"));
		// The token is read from the fragment after "#", not from the query, and the manifest must
		// send this URL to the Facebook screen.
		Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse("fbconnect://success#access_token=FB123&expires_in=5183999")).addCategory(Intent.CATEGORY_BROWSABLE);
		assertEquals(ActivitySearchFriendsFacebook.class.getName(), game.getPackageManager().resolveActivity(callback, 0).activityInfo.name);
		facebook.newIntent(callback);
		assertEquals("FB123", ReflectionHelpers.getField(facebook.get(), "access_token"));
		assertEquals("5183999", ReflectionHelpers.getField(facebook.get(), "expires_in"));
	}

	@Test
	public void addressBookSplitsContactsIntoMembersToRequestAndPeopleToInvite() throws Exception {
		String bobEmail = "bob" + System.nanoTime() + "@example.com";
		String bob = join(bobEmail);
		String daveEmail = "dave" + System.nanoTime() + "@example.com";
		String daveName = join(daveEmail);
		CurrentUser dave = device(daveName);
		login(join(null));
		String me = CSHubInternal.getInstance().getCurrentUser().uid;
		// Dave asks me first, so his row offers deny and accept.
		assertEquals("100", new RosemaryWSFriend().friendRequest(dave, me, "hubsearch").get("result"));
		// Registers the test's contacts provider before any contact is inserted.
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		addContact("Bob", bobEmail, "555-0100");
		addContact("Dave", daveEmail, null);
		addContact("Carol", "carol" + System.nanoTime() + "@example.com", null);

		ActivitySearchFriendsDevice device = Robolectric.buildActivity(ActivitySearchFriendsDevice.class, choose(openMenu(), 0)).setup().get();
		ViewFlipper members = (ViewFlipper) device.findViewById(R.id.vf_friend_member);
		ViewFlipper invites = (ViewFlipper) device.findViewById(R.id.vf_friend_invite);
		// Child 1 of each flipper is its loaded list.
		waitUntil(() -> members.getDisplayedChild() == 1 && invites.getDisplayedChild() == 1);
		ListView memberList = (ListView) device.findViewById(R.id.hub_lv_friend_member);
		ListView inviteList = (ListView) device.findViewById(R.id.hub_lv_friend_invite);
		// Bob and Dave have hub accounts under their e-mails. Carol has none, so she is offered an
		// invite instead.
		assertEquals(2, memberList.getAdapter().getCount());
		int b = member(memberList, bob);
		// The hub name, then the contact's name in parentheses, then a trailing space.
		assertEquals(bob + " ( Bob ) ", ((User) memberList.getAdapter().getItem(b)).nickname);
		assertEquals(1, inviteList.getAdapter().getCount());
		User carol = (User) inviteList.getAdapter().getItem(0);
		assertEquals("Carol", carol.nickname);

		// Request, then cancel, the member.
		View member = row(memberList, b);
		assertEquals(FriendRequestListViewAdapter.STATE_REQUEST, state(member));
		member.findViewById(R.id.btn_request).performClick();
		// Rows are rebuilt after each change, so the row is looked up again for every check.
		waitUntil(() -> state(row(memberList, b)) == FriendRequestListViewAdapter.STATE_CANCEL);
		row(memberList, b).findViewById(R.id.btn_cancel).performClick();
		waitUntil(() -> state(row(memberList, b)) == FriendRequestListViewAdapter.STATE_REQUEST);

		// Accept the member who asked me: the hub then counts us friends.
		int d = member(memberList, daveName);
		assertEquals(FriendRequestListViewAdapter.STATE_DENY_ACCEPT, state(row(memberList, d)));
		row(memberList, d).findViewById(R.id.btn_accept).performClick();
		waitUntil(() -> state(row(memberList, d)) == FriendRequestListViewAdapter.STATE_ADDED);
		// Checked from Dave's side: his first friend is me.
		assertEquals(me, ((User) ((java.util.ArrayList<?>) new RosemaryWSFriend().friendList(dave, dave.uid, 10, 0, "all").get("friends")).get(0)).uid);

		// Invite the other contact.
		row(inviteList, 0).findViewById(R.id.btn_invite).performClick();
		idle();
		Intent inviteIntent = shadowOf(game).getNextStartedActivity();
		// The invite screen opens with the contact's e-mail filled in.
		assertEquals(carol.email, inviteIntent.getStringExtra("email"));
		ActivitySearchFriendsInvite invite = Robolectric.buildActivity(ActivitySearchFriendsInvite.class, inviteIntent).setup().get();
		assertEquals(carol.email, ((EditText) invite.findViewById(R.id.editText_email)).getText().toString());
		text(invite.getWindow().getDecorView(), string("HUB_FINDFRIENDS_INVITE_BTN")).performClick();
		waitUntil(invite::isFinishing);
		assertEquals(string("HUB_FINDFRIENDS_INVITE_SENT"), ShadowToast.getTextOfLatestToast());

		// A typed address that is no e-mail is refused before it is sent.
		ActivitySearchFriendsInvite typed = Robolectric.buildActivity(ActivitySearchFriendsInvite.class).setup().get();
		((EditText) typed.findViewById(R.id.editText_email)).setText("carol at home");
		text(typed.getWindow().getDecorView(), string("HUB_FINDFRIENDS_INVITE_BTN")).performClick();
		// Waits until another toast shows, and the screen stays open.
		waitUntil(() -> !string("HUB_FINDFRIENDS_INVITE_SENT").equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(typed.isFinishing());
	}

	private void addContact(String name, String email, String phone) {
		// An empty raw contact supplies the id that the data rows hang off.
		Uri raw = game.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
		long id = Long.parseLong(raw.getLastPathSegment());
		addData(id, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name);
		addData(id, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, email);
		if (phone != null)
			addData(id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phone);
	}

	private void addData(long rawContactId, String mimetype, String value) {
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
		values.put(ContactsContract.Data.MIMETYPE, mimetype);
		values.put(ContactsContract.Data.DATA1, value);
		game.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
	}

	@Test
	public void twitterSignInMatchesFollowersPostsAndSignsOut() throws Exception {
		String me = "alice" + System.nanoTime(), member = "bob" + System.nanoTime(), other = "carol" + System.nanoTime();
		// member and other both follow me.
		twitter.follow(member, me);
		twitter.follow(other, me);
		// The follower's hub account is linked to their Twitter account, as their own sign-in does.
		String bob = join(null);
		CurrentUser bobUser = device(bob);
		// Links Bob's hub account to the member's Twitter id, so Bob is listed as a member.
		assertEquals("100", new RosemaryWSFriend().friendRegisterAccount(bobUser, String.valueOf(twitter.user(member)), "twitter").get("result"));
		// Another follower on the hub, who has asked me.
		String asker = "dave" + System.nanoTime(), dave = join(null);
		twitter.follow(asker, me);
		CurrentUser daveUser = device(dave);
		assertEquals("100", new RosemaryWSFriend().friendRegisterAccount(daveUser, String.valueOf(twitter.user(asker)), "twitter").get("result"));

		login(join(null));
		String myUid = CSHubInternal.getInstance().getCurrentUser().uid;
		assertEquals("100", new RosemaryWSFriend().friendRequest(daveUser, myUid, "hubsearch").get("result"));
		ActivityController<ActivitySearchFriendsTwitter> controller = Robolectric.buildActivity(ActivitySearchFriendsTwitter.class, choose(openMenu(), 3)).setup();
		ActivitySearchFriendsTwitter screen = controller.get();
		View login = screen.findViewById(R.id.hub_btn_login);
		waitUntil(() -> login.getVisibility() == View.VISIBLE);

		// Sign in: the browser opens Twitter's page, which sends the user back to this screen.
		login.performClick();
		// The browser is started only after background work, so wait for it.
		waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent browser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The screen is in the background while the browser runs, as it would be on a device.
		controller.pause().stop();
		HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString() + "&screen_name=" + me).openConnection();
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location"))).addCategory(Intent.CATEGORY_BROWSABLE);
		assertEquals(ActivitySearchFriendsTwitter.class.getName(), game.getPackageManager().resolveActivity(back, 0).activityInfo.name);
		// The callback reaches the stopped screen as a new intent once it is restarted.
		controller.restart().newIntent(back).resume();
		waitUntil(() -> screen.findViewById(R.id.hub_social_body).getVisibility() == View.VISIBLE);
		assertEquals(me, ((TextView) screen.findViewById(R.id.hub_social_name)).getText().toString());
		assertEquals(View.GONE, login.getVisibility());

		// Followers: the hub member to request, the other to invite.
		ListView memberList = (ListView) screen.findViewById(R.id.hub_lv_friend_member);
		ListView inviteList = (ListView) screen.findViewById(R.id.hub_lv_friend_invite);
		waitUntil(() -> memberList.getAdapter().getCount() == 2);
		int b = member(memberList, bob);
		// The hub name, then the Twitter name in parentheses.
		assertEquals(bob + " ( " + member + " ) ", ((User) memberList.getAdapter().getItem(b)).nickname);
		assertEquals(1, inviteList.getAdapter().getCount());
		// A follower who is not a member shows their @handle as the comment.
		assertEquals("@" + other, ((User) inviteList.getAdapter().getItem(0)).comment);
		// Back from another app, the screen signs in again and loads its lists in place of the old rows.
		controller.pause().stop().restart().resume();
		// The progress dialog is gone once the reload ends. The counts stay 2 and 1, so the old
		// rows were replaced, not added to.
		waitUntil(() -> ReflectionHelpers.getStaticField(UIAssistance.class, "mProgressDialog") == null);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.hub_btn_logout).getVisibility());
		assertEquals(2, memberList.getAdapter().getCount());
		assertEquals(1, inviteList.getAdapter().getCount());
		row(memberList, b).findViewById(R.id.btn_request).performClick();
		waitUntil(() -> state(row(memberList, b)) == FriendRequestListViewAdapter.STATE_CANCEL);

		// Deny the follower who asked me; once withdrawn elsewhere, the hub refuses and the row offers deny and accept again.
		int d = member(memberList, dave);
		assertEquals(FriendRequestListViewAdapter.STATE_DENY_ACCEPT, state(row(memberList, d)));
		// Dave withdraws his request first, so the hub refuses the deny.
		assertEquals("100", new RosemaryWSFriend().friendRequestAction(daveUser, myUid, "cancel").get("result"));
		row(memberList, d).findViewById(R.id.btn_deny).performClick();
		waitUntil(() -> string("HUB_FRIENDS_INFO_UPDATE_FAIL").equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(FriendRequestListViewAdapter.STATE_DENY_ACCEPT, state(row(memberList, d)));
		assertEquals("100", new RosemaryWSFriend().friendRequest(daveUser, myUid, "hubsearch").get("result"));
		row(memberList, d).findViewById(R.id.btn_deny).performClick();
		waitUntil(() -> state(row(memberList, d)) == FriendRequestListViewAdapter.STATE_REQUEST);
		// After the deny, Dave has no requests pending.
		assertEquals("[]", new RosemaryWSFriend().friendRequestList(daveUser).get("friendrequests").toString());

		// Post a message.
		screen.findViewById(R.id.hub_btn_post).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.hub_social_message)).setText("Playing HG");
		// Typed characters counted against 140: "Playing HG" is 10.
		assertEquals("10/140", ((TextView) dialog.findViewById(R.id.hub_social_msg_length)).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> twitter.posts(me).contains("Playing HG"));
		// An invite is a post to the follower.
		row(inviteList, 0).findViewById(R.id.btn_invite).performClick();
		AlertDialog invite = (AlertDialog) ShadowDialog.getLatestDialog();
		String message = ((EditText) invite.findViewById(R.id.hub_social_message)).getText().toString();
		// Filled in with the @handle and a space.
		assertTrue(message, message.startsWith("@" + other + " "));
		invite.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> twitter.posts(me).contains(message));

		// Signed in again without the browser while the token is kept; signed out after.
		ActivitySearchFriendsTwitter again = Robolectric.buildActivity(ActivitySearchFriendsTwitter.class).setup().get();
		waitUntil(() -> again.findViewById(R.id.hub_btn_logout).getVisibility() == View.VISIBLE);
		again.findViewById(R.id.hub_btn_logout).performClick();
		// Logging out closes the screen, and the next one shows the login button.
		assertTrue(again.isFinishing());
		ActivitySearchFriendsTwitter signedOut = Robolectric.buildActivity(ActivitySearchFriendsTwitter.class).setup().get();
		waitUntil(() -> signedOut.findViewById(R.id.hub_btn_login).getVisibility() == View.VISIBLE);
	}
}
