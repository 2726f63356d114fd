package com.daldavel.hub.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daldavel.AppTestBase;
import com.daldavel.HG.R;
import com.daldavel.hub.api.CSHubType.HubCommandType;
import com.daldavel.hub.api.resource.CountryFlag;
import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.ui.ViewChanger;
import com.daldavel.hub.httpclient.HttpClient;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.rosemary.RosemaryWSAuth;
import com.daldavel.hub.rosemary.RosemarySharedData;
import com.daldavel.hub.rosemary.RosemaryWSFriend;
import com.daldavel.hub.util.Util;
import com.daldavel.stub.engine.Engine;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My info and the account edit screens it opens, as the player uses them, against the hub server's stand-in. */
public class MyInfoTest extends AppTestBase {
	/**
	 * Static, so the count carries across test methods; JUnit makes a new instance for each test.
	 */
	private static int accounts;
	private ActivityGroup home;
	private String name;

	private static String join() {
		// Up to seven digits of nanoTime plus the counter, unique across runs and within a run.
		String name = "me" + System.nanoTime() % 10000000 + (accounts++);
		assertEquals("100", new RosemaryWSAuth().setJoin(name, name + "@example.com", Util.getMD5Hash("secret1".getBytes()), "20").get("result"));
		return name;
	}

	/** Logs a joined account in as the engine does and opens the dashboard on My info. */
	private ActivityMyInfo openMyInfo(String account) throws Exception {
		login(account);
		return openDashboard();
	}

	private void login(String account) throws Exception {
		name = account;
		// 0 means the engine call accepted the log-in. The wait continues until exactly two avatar
		// download events have been reported, so the screens opened later find both avatars.
		assertEquals(0, HubConstant.HubLogin(HubCommandType.HubCommandType_Login.ordinal(), name, "secret1"));
		waitUntil(() -> Engine.calls.stream().filter(c -> c.startsWith("HubEventCallback HubEventType_LoginAvatarDownload")).count() == 2);
	}

	private ActivityMyInfo openDashboard() throws Exception {
		// Already logged in, so the Home tab opens on My info instead of the log-in screen.
		assertEquals(0, HubConstant.HubShowMain(0));
		idle();
		Intent open = shadowOf(game).getNextStartedActivity();
		TabController dashboard = Robolectric.buildActivity(TabController.class, open).setup().get();
		home = (ActivityGroup) dashboard.getLocalActivityManager().getActivity("ActivityGroupHome");
		waitUntil(() -> top() instanceof ActivityMyInfo);
		return (ActivityMyInfo) top();
	}

	private Activity top() {
		return home.getLocalActivityManager().getCurrentActivity();
	}

	/** Touches a view of My info and waits for the screen it opens. */
	private <T extends Activity> T open(Class<T> screen, int id) throws Exception {
		top().findViewById(id).performClick();
		waitUntil(() -> screen.isInstance(top()));
		return screen.cast(top());
	}

	/** Touches the view showing this text, as the player would. */
	private static void click(View view, String text) {
		// Unlike a first-match search, this clicks every TextView with the text, whether or not it
		// listens for clicks. It does nothing when none matches, and the caller's wait then times
		// out.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			view.performClick();
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				click(((ViewGroup) view).getChildAt(i), text);
		}
	}

	/** Saves the edit screen and waits until My info shows the new value in the given field. */
	private void saveAndSee(Activity screen, int field, String shown) throws Exception {
		click(screen.getWindow().getDecorView(), "Save");
		// Waits for both the return to My info and the new value, since the field may update after
		// the screen returns.
		waitUntil(() -> top() instanceof ActivityMyInfo && shown.equals(text(top(), field)));
	}

	/** Saves the edit screen and waits for its message; the screen stays. */
	private void saveAndExpect(Activity screen, String message) throws Exception {
		// Clears the last toast first, so an earlier refusal with the same text cannot satisfy the
		// wait.
		ShadowToast.reset();
		click(screen.getWindow().getDecorView(), "Save");
		waitUntil(() -> message.equals(ShadowToast.getTextOfLatestToast()));
		// A refused save must leave the edit screen on top.
		assertEquals(screen, top());
	}

	private static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	private static void type(Activity screen, int id, String value) {
		((EditText) screen.findViewById(id)).setText(value);
	}

	private static void choose(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private static CurrentUser me() {
		return CSHubInternal.getInstance().getCurrentUser();
	}

	/** What the stand-in now keeps of the user, as a profile reads it. */
	private static HashMap<String, Object> kept() {
		// Reads the user's own profile back from the server, to compare with what the screens
		// show.
		return new RosemaryWSFriend().friendProfile(me(), me().uid, 0, 0);
	}

	@Test
	public void myInfoShowsTheUserAndEachEditIsSavedAndShown() throws Exception {
		ActivityMyInfo info = openMyInfo(join());
		assertEquals(name, text(info, R.id.editText_username));
		assertEquals(name + "@example.com", text(info, R.id.editText_email));
		assertEquals("United States", text(info, R.id.editText_region));
		assertNotNull(((ImageView) info.findViewById(R.id.nationImage)).getDrawable());
		assertEquals("Not given", text(info, R.id.editText_gender));
		assertEquals("Everyone", text(info, R.id.editText_auth));
		assertEquals("Not given", text(info, R.id.editText_bloodtype));
		waitUntil(() -> ((ImageView) info.findViewById(R.id.iv_private)).getDrawable() != null);

		click(info.getWindow().getDecorView(), "Menu");
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		ViewGroup items = (ViewGroup) menu.getContentView().findViewById(R.id.tracks);
		// The popup menu has exactly three items, and choosing one closes it.
		assertEquals(3, items.getChildCount());
		assertEquals("Upload", text(items.getChildAt(0), R.id.tv_title));
		items.getChildAt(0).performClick();
		assertFalse(menu.isShowing());

		ActivityAccountEditComment comment = open(ActivityAccountEditComment.class, R.id.tv_comment);
		type(comment, R.id.editText_comment, "Hello & <there>");
		// "Hello & <there>" is 15 characters. Saving it and reading it back checks that & and <>
		// survive the round trip.
		assertEquals("15/50", text(comment, R.id.tv_character));
		saveAndSee(comment, R.id.tv_comment, "Hello & <there>");

		ActivityAccountEditPhone phone = open(ActivityAccountEditPhone.class, R.id.editText_phonenumber);
		type(phone, R.id.editText_phone, "010-1234-5678");
		saveAndSee(phone, R.id.editText_phonenumber, "010-1234-5678");

		ActivityAccountEditEmail email = open(ActivityAccountEditEmail.class, R.id.editText_email);
		type(email, R.id.editText_email, name + "@example.org");
		type(email, R.id.editText_confirm_email, name + "@example.org");
		type(email, R.id.editText_password, "secret1");
		saveAndSee(email, R.id.editText_email, name + "@example.org");

		ActivityAccountEditRegion region = open(ActivityAccountEditRegion.class, R.id.editText_region);
		region.findViewById(R.id.editText_region).performClick();
		CountryFlag flags = CountryFlag.getInstance();
		// The index is looked up from the "KR" country name, so the test does not depend on the
		// list's order.
		choose(flags.getIndexByCountryname(flags.getCountryNameWithCountry2Code("KR")));
		saveAndSee(region, R.id.editText_region, flags.getCountryNameWithCountry2Code("KR"));

		ActivityAccountEditGender gender = open(ActivityAccountEditGender.class, R.id.editText_gender);
		gender.findViewById(R.id.editText_Gender).performClick();
		// Item indices follow each dialog's list order: 1 is Female here, 2 is AB, and 1 is
		// Friends only.
		choose(1);
		saveAndSee(gender, R.id.editText_gender, "Female");

		ActivityAccountEditBloodtype blood = open(ActivityAccountEditBloodtype.class, R.id.editText_bloodtype);
		blood.findViewById(R.id.editText_Bloodtype).performClick();
		choose(2);
		saveAndSee(blood, R.id.editText_bloodtype, "AB");

		ActivityAccountEditAuth auth = open(ActivityAccountEditAuth.class, R.id.editText_auth);
		auth.findViewById(R.id.editText_Auth).performClick();
		choose(1);
		assertEquals("Only your friends can see your profile.", text(auth, R.id.hub_auth_desc));
		saveAndSee(auth, R.id.editText_auth, "Friends only");

		ActivityAccountEditBirthday birthday = open(ActivityAccountEditBirthday.class, R.id.editText_birthday);
		birthday.findViewById(R.id.editText_Birthday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so 4 is May, shown as "1990-05-17".
		picker.updateDate(1990, 4, 17);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		saveAndSee(birthday, R.id.editText_birthday, "1990-05-17");

		click(top().getWindow().getDecorView(), "Change password");
		waitUntil(() -> top() instanceof ActivityAccountEditPassword);
		Activity password = top();
		type(password, R.id.editText_before_password, "secret1");
		type(password, R.id.editText_after_password, "secret2");
		type(password, R.id.editText_after_password_confirm, "secret2");
		// No My info field shows the password, so an unchanged birthday marks the return.
		saveAndSee(password, R.id.editText_birthday, "1990-05-17");

		// What My info shows is what the stand-in now keeps.
		HashMap<String, Object> kept = kept();
		assertEquals("Hello & <there>", kept.get("comment"));
		assertEquals("KR", kept.get("country"));
		assertEquals("F", kept.get("gender"));
		assertEquals("AB", kept.get("bloodtype"));
		// Logging in with the new e-mail and new password checks that both were saved.
		assertEquals("100", new RosemaryWSAuth().setLogin(name + "@example.org", "secret2").get("result"));
	}

	@Test
	public void editsCheckTheirValuesAndShowTheServersRefusals() throws Exception {
		// A second account, whose e-mail is used below as one already taken.
		String other = join();
		ActivityMyInfo info = openMyInfo(join());

		ActivityAccountEditComment comment = open(ActivityAccountEditComment.class, R.id.tv_comment);
		// 61 characters typed. The counter shows the field kept 50.
		type(comment, R.id.editText_comment, "0123456789012345678901234567890123456789012345678901234567890");
		assertEquals("50/50", text(comment, R.id.tv_character));
		click(comment.getWindow().getDecorView(), "Back");
		waitUntil(() -> top() == info);
		// Back discards the edit, so the comment stays empty.
		assertEquals("", text(info, R.id.tv_comment));

		ActivityAccountEditEmail email = open(ActivityAccountEditEmail.class, R.id.editText_email);
		type(email, R.id.editText_email, "new" + name + "@example.com");
		type(email, R.id.editText_confirm_email, "new" + name + "@example.net");
		type(email, R.id.editText_password, "secret1");
		saveAndExpect(email, "The two emails do not match.");
		type(email, R.id.editText_confirm_email, "new" + name + "@example.com");
		type(email, R.id.editText_password, "wrong1");
		saveAndExpect(email, "Wrong password");
		type(email, R.id.editText_email, other + "@example.com");
		type(email, R.id.editText_confirm_email, other + "@example.com");
		type(email, R.id.editText_password, "secret1");
		saveAndExpect(email, "This e-mail is already in use");
		type(email, R.id.editText_email, "no-at-sign");
		type(email, R.id.editText_confirm_email, "no-at-sign");
		saveAndExpect(email, "The email must contain @.");
		// None of the refused saves changed the e-mail.
		assertEquals(name + "@example.com", me().email);

		click(email.getWindow().getDecorView(), "Back");
		waitUntil(() -> top() == info);
		click(info.getWindow().getDecorView(), "Change password");
		waitUntil(() -> top() instanceof ActivityAccountEditPassword);
		Activity password = top();
		type(password, R.id.editText_before_password, "secret1");
		type(password, R.id.editText_after_password, "secret2");
		type(password, R.id.editText_after_password_confirm, "secret3");
		saveAndExpect(password, "Not equal new passwords");
		type(password, R.id.editText_before_password, "wrong1");
		type(password, R.id.editText_after_password_confirm, "secret2");
		saveAndExpect(password, "Wrong password");
		type(password, R.id.editText_after_password, "ab");
		// "ab" is 2 characters, below the 4 minimum.
		saveAndExpect(password, "The password must be 4 to 25 characters long.");

		click(password.getWindow().getDecorView(), "Back");
		ActivityAccountEditPhone phone = open(ActivityAccountEditPhone.class, R.id.editText_phonenumber);
		type(phone, R.id.editText_phone, "call me");
		saveAndExpect(phone, "The phone number may contain only digits and ( ) + - / # * . ,");
		type(phone, R.id.editText_phone, "");
		saveAndExpect(phone, "Enter your phone number.");
		// After all the refusals, the old password still logs in.
		assertEquals("100", new RosemaryWSAuth().setLogin(name, "secret1").get("result"));
	}

	/** A new account, logged in on its own device, that the logged-in user accepts as a friend. */
	private static void befriend() {
		// The friend account is logged in directly on the server. Its uid, did and session key
		// come from that log-in.
		HashMap<String, String> login = new RosemaryWSAuth().setLogin(join(), "secret1");
		CurrentUser friend = new CurrentUser();
		friend.uid = login.get("uid");
		friend.did = login.get("did");
		friend.sessionkey = login.get("sessionkey");
		assertEquals("100", new RosemaryWSFriend().friendRequest(friend, me().uid, "hubsearch").get("result"));
		// The friend sends the request and the logged-in user accepts it, so both sides list the
		// friendship.
		assertEquals("100", new RosemaryWSFriend().friendRequestAction(me(), friend.uid, "accept").get("result"));
	}

	/** Opens a "more" page from My info and pages through it to its end; returns its rows' names. */
	private List<String> page(int more, int list) throws Exception {
		((ViewGroup) top().findViewById(more)).getChildAt(3).performClick();
		// The page is started from the application, not the Home group, so the test builds it from
		// that intent.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity page = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
		ListView rows = (ListView) page.findViewById(list);
		// The last row is the footer. It shows child 0 while more pages may come and child 1 once
		// a page comes back empty.
		ViewChanger footer = (ViewChanger) rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows);
		// Each row end reached asks for the next page, until one comes back empty.
		while (footer.getDisplayedChild() == 0) {
			int loaded = rows.getAdapter().getCount();
			// Selecting the last row asks for the next page. The wait ends when rows are added or
			// the footer shows the end.
			rows.setSelection(loaded - 1);
			waitUntil(() -> rows.getAdapter().getCount() > loaded || footer.getDisplayedChild() == 1);
		}
		List<String> names = new ArrayList<String>();
		// Skips the footer row.
		for (int i = 0; i < rows.getAdapter().getCount() - 1; i++)
			names.add(text(rows.getAdapter().getView(i, null, rows), R.id.name));
		return names;
	}

	@Test
	public void myInfoListsGamesAndFriendsAndTheirMorePagesPage() throws Exception {
		String account = join();
		// Twelve games played elsewhere: logged in to from other games of the hub.
		RosemarySharedData shared = RosemarySharedData.getRosemarySharedData();
		// Logs in under game indices 2001 to 2012 so the account has played twelve other games.
		// The field is restored afterwards so later calls use this game.
		String own = ReflectionHelpers.getField(shared, "gameIndex");
		for (int i = 1; i <= 12; i++) {
			ReflectionHelpers.setField(shared, "gameIndex", String.valueOf(2000 + i));
			assertEquals("100", new RosemaryWSAuth().setLogin(account, "secret1").get("result"));
		}
		ReflectionHelpers.setField(shared, "gameIndex", own);
		login(account);
		for (int i = 0; i < 12; i++)
			befriend();

		ActivityMyInfo info = openDashboard();
		ListView games = (ListView) info.findViewById(R.id.hub_lv_games), friends = (ListView) info.findViewById(R.id.hub_lv_friends);
		// My info lists only three of each and offers the rest on a "more" page.
		waitUntil(() -> games.getAdapter().getCount() == 3 && friends.getAdapter().getCount() == 3);
		assertEquals(3, ((ViewChanger) info.findViewById(R.id.vf_more_games)).getDisplayedChild());
		assertEquals(3, ((ViewChanger) info.findViewById(R.id.vf_more_friends)).getDisplayedChild());
		assertEquals(name + "'s games and friends", text(info, R.id.statusBarFriendsList));

		List<String> played = page(R.id.vf_more_games, R.id.hub_lv_games_list);
		// Thirteen games: the twelve above and this one, the last being "Game 2012".
		assertEquals(13, new HashSet<String>(played).size());
		assertTrue(played.toString(), played.contains("Game 2012"));
		List<String> known = page(R.id.vf_more_friends, R.id.hub_lv_friends_list);
		// One per befriend() call above.
		assertEquals(12, new HashSet<String>(known).size());
	}

	/** Picks an avatar source from the dialog that the avatar's row on My info opens; returns the request it starts. */
	private IntentForResult pickAvatarFrom(int avatar, int source) {
		((View) top().findViewById(avatar).getParent()).performClick();
		choose(source);
		idle();
		// The Home group starts the request on behalf of My info, so the request is read from the
		// group.
		return group().getNextStartedActivityForResult();
	}

	/** The Home tab's group, which starts the system's screens for My info and hears their answers. */
	private ShadowActivity group() {
		return Shadow.extract(home);
	}

	private static Bitmap shown(Activity screen, int id) {
		return ((BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable()).getBitmap();
	}

	@Test
	public void aPublicAvatarIsChosenFromTheStandInsCategories() throws Exception {
		ActivityMyInfo info = openMyInfo(join());
		Bitmap before = shown(info, R.id.iv_public);
		// For the public avatar, item 2 opens the categories, 1 the gallery and 0 the camera.
		IntentForResult request = pickAvatarFrom(R.id.iv_public, 2);
		assertEquals(ActivityAccountEditPubavatar.class.getName(), request.intent.getComponent().getClassName());
		ActivityController<ActivityAccountEditPubavatar> screen = Robolectric.buildActivity(ActivityAccountEditPubavatar.class, request.intent).setup();
		ActivityAccountEditPubavatar avatars = screen.get();
		ViewGroup contents = (ViewGroup) avatars.findViewById(R.id.contents);
		waitUntil(() -> contents.getChildCount() == 2);
		// Coming back to the screen keeps each category once.
		screen.pause().resume();
		// Gives any reload started by resume time to add rows before they are counted.
		Thread.sleep(500);
		idle();
		assertEquals(2, contents.getChildCount());
		assertEquals("Colors", text(contents.getChildAt(1), R.id.subject));
		GridView grid = (GridView) contents.getChildAt(1).findViewById(R.id.grid);
		String url = (String) grid.getAdapter().getItem(2);
		Bitmap stub = BitmapFactory.decodeResource(avatars.getResources(), R.drawable.state_games_gameicon_onload);
		// Waits until cell 2 has replaced the loading icon with its image before picking it.
		waitUntil(() -> grid.getChildCount() == 4 && !Util.isEqualOfBitmap(((BitmapDrawable) ((ImageView) grid.getChildAt(2)).getDrawable()).getBitmap(), stub));
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(avatars::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(avatars).getResultCode());
		// The result is handed back to the group by hand.
		group().receiveResult(request.intent, Activity.RESULT_OK, shadowOf(avatars).getResultIntent());
		// Compares identity: a new bitmap must be shown.
		assertTrue(shown(info, R.id.iv_public) != before);
		assertEquals(url, me().pubavatar);
		assertEquals(url, kept().get("pubavatar"));

		// A picked image, cropped, becomes the public avatar too; the gallery keeps its file.
		File picked = File.createTempFile("IMG_", ".jpg");
		IntentForResult pick = pickAvatarFrom(R.id.iv_public, 1);
		group().receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		IntentForResult crop = group().getNextStartedActivityForResult();
		// Cropping returns the bitmap in the "data" extra.
		group().receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888)));
		waitUntil(() -> me().pubavatar.contains("/img/up/"));
		assertEquals(me().pubavatar, kept().get("pubavatar"));
		assertTrue(picked.exists());
	}

	/** The system's media provider, as far as a camera request asks it: a scanned file gets a media URI. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void aPrivateAvatarIsSetFromAPickedImageAPhotoOrThePublicOne() throws Exception {
		ActivityMyInfo info = openMyInfo(join());
		// The gallery answers with the picked image's content URI, the crop with the cropped bitmap.
		IntentForResult pick = pickAvatarFrom(R.id.iv_private, 1);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		group().receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		IntentForResult crop = group().getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picked, crop.intent.getData());
		Bitmap cropped = Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888);
		group().receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		waitUntil(() -> me().privavatar.contains("/img/up/"));
		assertEquals(me().privavatar, kept().get("privavatar"));
		Bitmap stored = HttpClient.getRosemaryHttp().getCachedBitmap(me().privavatar);
		// The 90×90 crop is stored 100 pixels wide.
		assertEquals(100, stored.getWidth());

		// A photo is cropped from the file the camera was asked to write (which the system hands
		// the camera as a scanned media URI).
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		IntentForResult photo = pickAvatarFrom(R.id.iv_private, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, photo.intent.getAction());
		// The camera returns no data. The photo is read from the file it was asked to write.
		group().receiveResult(photo.intent, Activity.RESULT_OK, null);
		crop = group().getNextStartedActivityForResult();
		// That file lies in the app's external Pictures directory.
		assertEquals(info.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath(), new File(crop.intent.getData().getPath()).getParent());
		String before = me().privavatar;
		group().receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		waitUntil(() -> !before.equals(me().privavatar));

		// For the private avatar, item 2 copies the public avatar.
		pickAvatarFrom(R.id.iv_private, 2);
		waitUntil(() -> me().privavatar.equals(me().pubavatar));
		assertEquals(me().pubavatar, kept().get("privavatar"));
	}

	@Test
	public void theAccountScreensLeaveKeysOtherThanBackToTheSystem() throws Exception {
		List<Activity> screens = new ArrayList<Activity>();
		// Four empty joinInfo values let the additional screen start without going through join.
		for (Class<? extends Activity> screen : Arrays.asList(ActivityLogin.class, ActivityJoin.class, ActivityJoinAdditional.class))
			screens.add(Robolectric.buildActivity(screen, new Intent(game, screen).putExtra("joinInfo", new String[4])).setup().get());
		screens.add(openMyInfo(join()));
		screens.add(Robolectric.buildActivity(ActivityAccountEditPubavatar.class, pickAvatarFrom(R.id.iv_public, 2).intent).setup().get());
		screens.add(open(ActivityAccountEditComment.class, R.id.tv_comment));
		List<Class<? extends Activity>> edits = Arrays.asList(ActivityAccountEditPhone.class, ActivityAccountEditEmail.class, ActivityAccountEditRegion.class,
			ActivityAccountEditGender.class, ActivityAccountEditBloodtype.class, ActivityAccountEditAuth.class, ActivityAccountEditBirthday.class);
		int fields[] = { R.id.editText_phonenumber, R.id.editText_email, R.id.editText_region, R.id.editText_gender, R.id.editText_bloodtype, R.id.editText_auth, R.id.editText_birthday };
		for (int i = 0; i < fields.length; i++) {
			// Returns to My info before each edit screen is opened, since they are opened from its
			// fields.
			top().onBackPressed();
			waitUntil(() -> top() instanceof ActivityMyInfo);
			screens.add(open(edits.get(i), fields[i]));
		}
		top().onBackPressed();
		click(top().getWindow().getDecorView(), "Change password");
		waitUntil(() -> top() instanceof ActivityAccountEditPassword);
		screens.add(top());
		for (Activity screen : screens)
			assertFalse(screen.toString(), takesVolumeKey(screen));
	}
}
