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
import android.widget.TextView;

import com.daldavel.AppTestBase;
import com.daldavel.HG.R;
import com.daldavel.hub.api.CSHubType.HubCommandType;
import com.daldavel.hub.api.resource.CountryFlag;
import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.rosemary.RosemaryWSAuth;
import com.daldavel.hub.rosemary.RosemaryWSFriend;
import com.daldavel.hub.util.Util;
import com.daldavel.stub.engine.Engine;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My info and the account edit screens it opens, as the player uses them, against the hub server's stand-in. */
public class MyInfoTest extends AppTestBase {
	private static int accounts;
	private ActivityGroup home;
	private String name;

	private static String join() {
		String name = "me" + System.nanoTime() % 10000000 + (accounts++);
		assertEquals("100", new RosemaryWSAuth().setJoin(name, name + "@example.com", Util.getMD5Hash("secret1".getBytes()), "20").get("result"));
		return name;
	}

	/** Logs a joined account in as the engine does and opens the dashboard on My info. */
	private ActivityMyInfo openMyInfo(String account) throws Exception {
		name = account;
		assertEquals(0, HubConstant.HubLogin(HubCommandType.HubCommandType_Login.ordinal(), name, "secret1"));
		waitUntil(() -> Engine.calls.stream().filter(c -> c.startsWith("HubEventCallback HubEventType_LoginAvatarDownload")).count() == 2);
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
		waitUntil(() -> top() instanceof ActivityMyInfo && shown.equals(text(top(), field)));
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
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

		ActivityAccountEditComment comment = open(ActivityAccountEditComment.class, R.id.tv_comment);
		type(comment, R.id.editText_comment, "Hello there");
		assertEquals("11/50", text(comment, R.id.tv_character));
		saveAndSee(comment, R.id.tv_comment, "Hello there");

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
		choose(flags.getIndexByCountryname(flags.getCountryNameWithCountry2Code("KR")));
		saveAndSee(region, R.id.editText_region, flags.getCountryNameWithCountry2Code("KR"));

		ActivityAccountEditGender gender = open(ActivityAccountEditGender.class, R.id.editText_gender);
		gender.findViewById(R.id.editText_Gender).performClick();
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
		saveAndSee(password, R.id.editText_birthday, "1990-05-17");

		// What My info shows is what the stand-in now keeps.
		HashMap<String, Object> kept = kept();
		assertEquals("Hello there", kept.get("comment"));
		assertEquals("KR", kept.get("country"));
		assertEquals("F", kept.get("gender"));
		assertEquals("AB", kept.get("bloodtype"));
		assertEquals("100", new RosemaryWSAuth().setLogin(name + "@example.org", "secret2").get("result"));
	}
}
