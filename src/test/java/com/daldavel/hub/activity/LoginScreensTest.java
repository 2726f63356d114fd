package com.daldavel.hub.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.daldavel.AppTestBase;
import com.daldavel.HG.R;
import com.daldavel.hub.api.resource.CountryFlag;
import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.ui.Dashboard;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.internal.HubException;
import com.daldavel.hub.rosemary.RosemaryWSAuth;
import com.daldavel.hub.util.Util;
import com.daldavel.stub.engine.Engine;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player's log-in, join and log-out on the hub's Home tab, against the hub stand-in. */
public class LoginScreensTest extends AppTestBase {
	/**
	 * Static, so the count carries across test methods; JUnit makes a new instance for each test.
	 */
	private static int accounts;
	private ActivityGroup home;

	/** Opens the dashboard as the hub icon does and returns the Home tab's current screen. */
	private Activity openHome() {
		// Dashboard.open() only asks the game to start TabController, so the test builds that
		// activity itself from the intent that was started.
		Dashboard.open();
		TabController dashboard = Robolectric.buildActivity(TabController.class, shadowOf(game).getNextStartedActivity()).setup().get();
		home = (ActivityGroup) dashboard.getLocalActivityManager().getActivity("ActivityGroupHome");
		// Lets the Home group start its first screen before the current activity is read.
		idle();
		return home.getLocalActivityManager().getCurrentActivity();
	}

	private Activity current() {
		return home.getLocalActivityManager().getCurrentActivity();
	}

	/** Clicks the button or link showing this text, as the player would. */
	private void click(Activity activity, int text) {
		// A missing button fails with its text as the message, not with a NullPointerException.
		View v = find(activity.getWindow().getDecorView(), activity.getString(text));
		assertNotNull(activity.getString(text), v);
		// performClick() returns true only if a click listener ran.
		assertTrue(v.performClick());
		idle();
	}

	/**
	 * Depth-first search that returns the first TextView with this exact text and a click
	 * listener. A plain label with the same text is skipped. Returns null when nothing matches.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && v.hasOnClickListeners() && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private void toast(int message) throws Exception {
		toast(game.getString(message));
	}

	private void toast(String message) throws Exception {
		// Waits for the latest toast to show this text.
		waitUntil(() -> message.equals(ShadowToast.getTextOfLatestToast()));
		// Clears the toast, so a later wait for the same message cannot pass on this old one.
		ShadowToast.reset();
	}

	@Test
	public void logInAnswersEmptyFieldsAndAnUnknownId() throws Exception {
		Activity login = openHome();
		assertTrue(login instanceof ActivityLogin);
		// With both fields empty, the screen answers on its own before any log-in is sent.
		click(login, R.string.HUB_LOGIN_BTN_LOGIN);
		toast(R.string.HUB_ERRORMSG_LOGIN_CORRECTLY);

		type(login, R.id.editText_id, "nobody-here");
		type(login, R.id.editText_pw, "secret");
		click(login, R.string.HUB_LOGIN_BTN_LOGIN);
		// The server refuses the unknown ID, and the engine is told the log-in failed with -1.
		toast("No such ID");
		waitUntil(() -> Engine.calls.contains("HubCallback HubCommandType_Login -1 null"));
	}

	@Test
	public void joinThenLogInAfterAWrongPasswordAndLogOut() throws Exception {
		Activity login = openHome();
		click(login, R.string.HUB_BTN_JOIN);
		Intent intent = shadowOf(game).getNextStartedActivity();
		ActivityJoin join = Robolectric.buildActivity(ActivityJoin.class, intent).setup().get();
		EditText username = (EditText) join.findViewById(R.id.editText_username);
		// Types only after the screen has put a username in the field itself, so the name typed
		// below replaces it.
		waitUntil(() -> username.getText().length() > 0);

		// Unique across runs and within a run. For example, nanoTime ending in 42137 with accounts
		// at 0 gives "p421370".
		String name = "p" + System.nanoTime() % 100000 + accounts++;
		type(join, R.id.editText_email, name + "@example.com");
		type(join, R.id.editText_password, "pass1234");
		type(join, R.id.editText_username, name);
		((RadioButton) join.findViewById(R.id.age_upper)).setChecked(true);
		click(join, R.string.HUB_JOIN_BTN_JOINCONFIRM);
		// The policy dialog must repeat the chosen username before joining.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.textView_policy_username) != null);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(name, ((TextView) confirm.findViewById(R.id.textView_policy_username)).getText().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// One-element array, because the lambda cannot assign a local variable. Each poll takes
		// one started intent, and intents without "joinInfo" are passed over.
		Intent[] started = new Intent[1];
		waitUntil(() -> (started[0] = shadowOf(join).getNextStartedActivity()) != null && started[0].hasExtra("joinInfo"));

		Intent additional = started[0];
		ActivityJoinAdditional more = Robolectric.buildActivity(ActivityJoinAdditional.class, additional).setup().get();
		more.findViewById(R.id.editText_Region).performClick();
		ShadowAlertDialog regions = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Picks the item by its index in CountryFlag, so the test does not depend on the list's
		// order.
		regions.clickOnItem(CountryFlag.getInstance().getIndexByCountryname("South Korea"));
		assertEquals("South Korea", ((TextView) more.findViewById(R.id.editText_Region)).getText().toString());
		assertNotNull(((ImageView) more.findViewById(R.id.imageView_nationImage)).getDrawable());
		more.findViewById(R.id.editText_Birth).performClick();
		DatePickerDialog birth = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so 2 is March. The screen shows "15. 3.1991" and the
		// account stores "1991-03-15".
		birth.updateDate(1991, 2, 15);
		birth.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("15. 3.1991", ((TextView) more.findViewById(R.id.editText_Birth)).getText().toString());
		((RadioButton) more.findViewById(R.id.gender_woman)).setChecked(true);
		type(more, R.id.editText_phonenumber, "+82-10-1234");
		click(more, R.string.HUB_BTN_JOIN_ADDITIONAL_SAVE);
		waitUntil(() -> more.isFinishing());
		// The result is handed back by hand. Only then does the join screen finish.
		shadowOf(join).receiveResult(additional, Activity.RESULT_OK, null);
		assertTrue(join.isFinishing());

		// The Home tab's log-in screen from the start of the test is still showing, so it is
		// reused here.
		type(login, R.id.editText_id, name);
		type(login, R.id.editText_pw, "wrong");
		click(login, R.string.HUB_LOGIN_BTN_LOGIN);
		toast("Wrong password");
		type(login, R.id.editText_pw, "pass1234");
		click(login, R.string.HUB_LOGIN_BTN_LOGIN);
		waitUntil(() -> current() instanceof ActivityMyInfo);
		waitUntil(() -> Engine.calls.contains("HubCallback HubCommandType_Login 0 null"));
		CurrentUser user = CSHubInternal.getInstance().getCurrentUser();
		// What was picked on the additional screen comes back as codes: South Korea as "KR", woman
		// as "F".
		assertEquals("KR", user.countryCode);
		assertEquals("F", user.gender);
		assertEquals("1991-03-15", user.birthday);
		assertEquals("+82-10-1234", user.phonenumber);

		click(current(), R.string.HUB_MYINFO_BTN_LOGOUT);
		waitUntil(() -> current() instanceof ActivityLogin);
		waitUntil(() -> Engine.calls.contains("HubCallback HubCommandType_Logout 0 null"));
		assertFalse(CSHubInternal.getInstance().isUserLoggedIn());
	}

	@Test
	public void joinChecksWhatIsTypedBeforeSendingAndShowsThePolicy() throws Exception {
		String taken = "t" + System.nanoTime() % 100000 + accounts++;
		// Creates the account directly on the server, so that its name and e-mail are already
		// taken when the screen tries them.
		assertEquals("100", new RosemaryWSAuth().setJoin(taken, taken + "@example.com", Util.getMD5Hash("pass1234".getBytes()), "1").get("result"));
		// A second join with the same details is refused with both error codes in a list.
		assertEquals(Arrays.asList("200", "210"), new RosemaryWSAuth().setJoin(taken, taken + "@example.com", Util.getMD5Hash("pass1234".getBytes()), "1").get("errorcode"));
		ActivityJoin join = Robolectric.buildActivity(ActivityJoin.class, new Intent(game, ActivityJoin.class)).setup().get();
		waitUntil(() -> ((EditText) join.findViewById(R.id.editText_username)).getText().length() > 0);

		// Each bad field is fixed in turn, so every click below shows the message for the next
		// check only.
		type(join, R.id.editText_email, "");
		click(join, R.string.HUB_JOIN_BTN_JOINCONFIRM);
		toast(R.string.HUB_ERRORMSG_JOIN_EMAIL_001);
		type(join, R.id.editText_email, "new" + taken + "@example.com");
		type(join, R.id.editText_password, "abc");
		click(join, R.string.HUB_JOIN_BTN_JOINCONFIRM);
		toast(R.string.HUB_ERRORMSG_JOIN_PASSWORD_002);
		type(join, R.id.editText_password, "pass1234");
		type(join, R.id.editText_username, "bad name");
		click(join, R.string.HUB_JOIN_BTN_JOINCONFIRM);
		toast(R.string.HUB_ERRORMSG_JOIN_USERNAME_003);
		type(join, R.id.editText_username, "new" + taken);
		click(join, R.string.HUB_JOIN_BTN_JOINCONFIRM);
		toast(R.string.HUB_ERRORMSG_JOIN_AGE_001);
		((RadioButton) join.findViewById(R.id.age_upper)).setChecked(true);
		type(join, R.id.editText_email, taken + "@example.com");
		click(join, R.string.HUB_JOIN_BTN_JOINCONFIRM);
		// This refusal comes from the server. The next line checks that code "200" maps to the
		// same message.
		toast("This e-mail is already in use");
		assertEquals(join.getString(R.string.HUB_ERRORMSG_JOIN_EXIST_EMAIL), HubException.getErrorMsgForJoin(join, "200"));

		click(join, R.string.HUB_JOIN_LINK_POLICY);
		WebView page = (WebView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.webview);
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://"));
		// Fails the page load, so the dialog falls back to the terms text it carries itself.
		shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_CONNECT, "offline", shadowOf(page).getLastLoadedUrl());
		assertTrue(shadowOf(page).getLastLoadData().data.contains("By joining the hub you agree to these terms."));

		// Same order of values as the join screen sends: e-mail, password, username, then the age
		// value.
		String[] joined = {taken + "@example.com", "pass1234", taken, "1"};
		ActivityJoinAdditional skip = Robolectric.buildActivity(ActivityJoinAdditional.class, new Intent(game, ActivityJoinAdditional.class).putExtra("joinInfo", joined)).setup().get();
		click(skip, R.string.HUB_BTN_JOIN_ADDITIONAL_SKIP);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(skip.isFinishing());
		// Skipping finishes the screen as cancelled, not with RESULT_OK.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(skip).getResultCode());
	}

	@Test
	public void homeOpensJoinAndLoginAndLoginLinksToForgottenPasswords() throws Exception {
		Activity login = openHome();
		click(login, R.string.HUB_LOGIN_LINK_FORGETPASSWORD);
		// The forgotten-password link opens its URL through the game, not as a Home tab screen.
		assertEquals(HubConstant.HubGetForgotURL(), shadowOf(game).getNextStartedActivity().getDataString());

		Intent start = new Intent(home, ActivityHome.class);
		((TabGroupActivity) home).startChildActivity("ActivityHome", start);
		idle();
		assertTrue(current() instanceof ActivityHome);
		assertFalse(takesVolumeKey(current()));
		click(current(), R.string.HUB_BTN_LOGIN);
		assertTrue(current() instanceof ActivityLogin);
		((TabGroupActivity) home).startChildActivity("ActivityHome", start);
		idle();
		click(current(), R.string.HUB_BTN_JOIN);
		assertTrue(current() instanceof ActivityJoin);
	}

	@Test
	public void goingBackToAPageDropsEveryPageAboveItWithOrWithoutTheSlide() throws Exception {
		Activity login = openHome();
		// Both values of the "animation" extra must give the same stack.
		for (String animation : new String[] {"yes", "no"}) {
			((TabGroupActivity) home).startChildActivity("ActivityHome", new Intent(home, ActivityHome.class));
			idle();
			click(current(), R.string.HUB_BTN_JOIN);
			// SINGLE_TOP with the existing "ActivityLogin" id brings back the same instance. Every
			// page above it (Home, Join) is destroyed.
			Intent back = new Intent(home, ActivityLogin.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			((TabGroupActivity) home).startChildActivity("ActivityLogin", back.putExtra("animation", animation));
			idle();
			assertSame(login, current());
			assertNull(home.getLocalActivityManager().getActivity("ActivityHome"));
			assertNull(home.getLocalActivityManager().getActivity("ActivityJoin"));
		}
	}
}
