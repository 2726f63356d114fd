package com.daldavel.hub.activity;

import com.daldavel.AppTestBase;
import com.daldavel.hub.rosemary.RosemaryWSAuth;
import com.daldavel.hub.util.Util;
import com.daldavel.stub.engine.Engine;

import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The engine's log-in calls through HubConstant, their results reaching its callbacks. */
public class HubConstantLoginTest extends AppTestBase {
	/**
	 * Static, so every join in a run gets a fresh suffix.
	 */
	private static int accounts;

	/** Joins a new account through the app's own join request and returns its nickname. */
	private String join(String password) {
		// % binds before +, so the digits are concatenated: a remainder of 4821 and a count of 3
		// give "eng48213".
		String name = "eng" + System.nanoTime() % 100000 + accounts++;
		// "100" is the join success result; the password goes as its MD5 hash.
		assertEquals("100", new RosemaryWSAuth().setJoin(name, name + "@example.com", Util.getMD5Hash(password.getBytes()), "1").get("result"));
		return name;
	}

	private static int cb(String type) {
		// Builds the enum constant name and asks the hub for its ordinal.
		return HubConstant.HubCallbackGetOrdinalByString("HubCommandType_" + type);
	}

	private void callback(String type, int code) throws Exception {
		// Engine records each callback as "HubCallback <type> <code> null".
		String call = "HubCallback HubCommandType_" + type + " " + code + " null";
		// remove() consumes the record, so waiting twice for the same callback needs two
		// callbacks.
		waitUntil(() -> Engine.calls.remove(call));
	}

	@Test
	public void logInRefreshLogOutAndLogInWithTheSessionKey() throws Exception {
		String name = join("secret1");
		// 0 means the request was accepted; the result arrives later through the callback.
		assertEquals(0, HubConstant.HubLogin(cb("Login"), name, "secret1"));
		callback("Login", 0);
		assertTrue(HubConstant.HubIsLogin());
		assertEquals(name, HubConstant.HubGetUsername());
		assertEquals(name + "@example.com", HubConstant.HubGetEmailAddress());
		long uid = HubConstant.HubGetUniqueUserId(), did = HubConstant.HubGetUniqueDeviceId();
		String key = HubConstant.HubGetSessionKey();
		// The record is the assertion message, so a failure shows what the engine did receive.
		assertTrue(Engine.calls.toString(), Engine.calls.toString().contains("HubAddUserData [" + uid + ", " + name + ","));
		// A second log-in while logged in is refused at once with -10, with no callback.
		assertEquals(-10, HubConstant.HubLogin(cb("Login"), name, "secret1"));

		assertEquals(0, HubConstant.HubRefreshSessionKey(cb("RefreshSessionKey")));
		callback("RefreshSessionKey", 0);
		String refreshed = HubConstant.HubGetSessionKey();
		assertNotEquals(key, refreshed);

		HubConstant.HubLoginDestroy();
		assertFalse(HubConstant.HubIsLogin());
		// The call is accepted (0), but the key issued before the refresh is refused through the
		// callback (-1).
		assertEquals(0, HubConstant.HubLoginWithSessionKey(cb("LoginWithSessionKey"), uid, did, key));
		callback("LoginWithSessionKey", -1);
		assertEquals(0, HubConstant.HubLoginWithSessionKey(cb("LoginWithSessionKey"), uid, did, refreshed));
		callback("LoginWithSessionKey", 0);
		assertEquals(name, HubConstant.HubGetUsername());

		assertEquals(0, HubConstant.HubLogout(cb("Logout")));
		callback("Logout", 0);
		assertFalse(HubConstant.HubIsLogin());
		// Logging out without a user is refused at once with -1.
		assertEquals(-1, HubConstant.HubLogout(cb("Logout")));
		assertEquals(0, HubConstant.HubLoginWithSessionKey(cb("LoginWithSessionKey"), uid, did, refreshed));
		// After a log-out even the refreshed key no longer logs in.
		callback("LoginWithSessionKey", -1);
	}

	@Test
	public void logInExWithAPlainOrEncryptedPasswordAndTheWelcomeBar() throws Exception {
		String name = join("secret2");
		// The length argument follows the password: 5 for "wrong", 7 for "secret2".
		assertEquals(0, HubConstant.HubLoginEx(cb("Login"), name, "wrong", 5, false, true));
		callback("Login", -36);
		// An unknown user gets the same -36 as a wrong password.
		assertEquals(0, HubConstant.HubLoginEx(cb("Login"), "nobody" + name, "secret2", 7, false, true));
		callback("Login", -36);
		assertEquals(0, HubConstant.HubLoginEx(cb("Login"), name, "secret2", 7, false, false));
		callback("Login", 0);
		// The stored password differs from the plain text; the same string is sent back below with
		// the flag set to true.
		String sealed = HubConstant.HubGetPassword();
		assertNotEquals("secret2", sealed);
		HubConstant.HubLoginDestroy();

		assertEquals(0, HubConstant.HubLoginEx(cb("Login"), name, sealed, sealed.length(), true, true));
		callback("Login", 0);
		// The bar is added to the game's own activity after the log-in, so it is polled.
		waitUntil(() -> game.findViewById(com.daldavel.HG.R.id.AutoLogin_Username) != null);
		assertEquals(name, ((TextView) game.findViewById(com.daldavel.HG.R.id.AutoLogin_Username)).getText().toString());
	}

	@Test
	public void aTempUserJoinsLogsInAndIsKeptWhileLocked() throws Exception {
		assertFalse(HubConstant.hasTempUser());
		// -9: there is no temp user to log in yet.
		assertEquals(-9, HubConstant.loginTempUser(cb("Login")));
		assertEquals(0, HubConstant.joinTempUser(cb("RegisterTempUser")));
		callback("RegisterTempUser", 0);
		assertTrue(HubConstant.hasTempUser());
		long uid = HubConstant.getTempUserUniqueUserId();
		assertTrue(uid > 0);

		assertEquals(0, HubConstant.loginTempUser(cb("Login")));
		callback("Login", 0);
		assertTrue(HubConstant.isLoginTempUser());
		assertEquals(uid, HubConstant.HubGetUniqueUserId());
		// -10: a temp user cannot be joined while one is logged in.
		assertEquals(-10, HubConstant.joinTempUser(cb("RegisterTempUser")));

		HubConstant.setLockedTempUser(true);
		assertTrue(HubConstant.isLockedTempUser());
		// While locked, removing and logging in the temp user are both refused with -1.
		assertEquals(-1, HubConstant.removeTempUser());
		assertEquals(-1, HubConstant.loginTempUser(cb("Login")));
		HubConstant.setLockedTempUser(false);
		// Unlocked and logged out before removal; the stored uid then reads 0.
		HubConstant.HubLoginDestroy();
		assertEquals(0, HubConstant.removeTempUser());
		assertFalse(HubConstant.hasTempUser());
		assertEquals(0, HubConstant.getTempUserUniqueUserId());
	}

	@Test
	public void lastLoginInformationAndTheProfileGetters() throws Exception {
		String name = join("secret3");
		assertEquals("100", new RosemaryWSAuth().setJoinAddInfo(name, Util.getMD5Hash("secret3".getBytes()), "1990-05-01", "F", "+82101234", "KR", "0").get("result"));
		assertEquals(0, HubConstant.HubLogin(cb("Login"), name, "secret3"));
		callback("Login", 0);
		assertEquals("+82101234", HubConstant.HubGetPhonenumber());
		assertEquals("KR", HubConstant.HubGetCountryCode("CountryCodeType_ISO3166_1_Alpha2"));
		assertEquals("South Korea", HubConstant.HubGetCountryName());
		assertTrue(HubConstant.HubGetCountryFlag("HubImageType_Png").length > 0);
		// "F" from the join comes back as the Female gender; no blood type was given, so it reads
		// Unknown.
		assertEquals("HubUserGenderType_Female", HubConstant.HubGetGender());
		assertEquals("HubAccessLevelType_Everyone", HubConstant.HubGetAccessLevelType());
		assertEquals("HubUserBloodType_Unknown", HubConstant.HubGetBloodtype());
		// The avatar download event is matched in two parts because the values between them vary.
		waitUntil(() -> Engine.calls.toString().contains("LoginAvatarDownload [HubParamAvatar, ") && Engine.calls.toString().contains(", 0, HubUserAvatarSize_100px"));
		assertTrue(HubConstant.HubGetAvatar("HubUserAvatarType_Public", "HubImageType_Png").length > 0);
		assertTrue(HubConstant.HubGetForgotURL().endsWith("?lang=en"));

		// The last log-in details come back through the callback, then read through the getters.
		assertEquals(0, HubConstant.HubGetLastLoginInformation(cb("CheckUserinfoWithUDID")));
		callback("CheckUserinfoWithUDID", 0);
		assertEquals(name + "@example.com", HubConstant.HubGetLastLoginEmailAddress());
		assertEquals(name, HubConstant.HubGetLastLoginUsername());
	}

	@Test
	public void showAndHideTheLoginAndMarkItsLife() throws Exception {
		HubConstant.HubLoginCreate();
		// Creating the log-in is reported to the engine as an event, not a command callback.
		waitUntil(() -> Engine.calls.contains("HubEventCallback HubEventType_LoginCreate null"));
		// false opens the dashboard; true (below) opens the join screen.
		assertEquals(0, HubConstant.HubShowLogin(false));
		idle();
		assertTrue(HubConstant.hubIsShowLogin());
		assertEquals(TabController.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, HubConstant.hubHideLogin());
		assertFalse(HubConstant.hubIsShowLogin());
		assertEquals(0, HubConstant.HubShowLogin(true));
		idle();
		assertEquals(ActivityJoin.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}
}
