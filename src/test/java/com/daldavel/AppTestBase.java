package com.daldavel;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.provider.Settings;
import android.view.KeyEvent;

import com.daldavel.HG.R;
import com.daldavel.game.MainActivity;
import com.daldavel.hub.activity.HubConstant;
import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.TempUser;
import com.daldavel.hub.api.ui.Dashboard;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.rosemary.RosemaryWSAuth;
import com.daldavel.stub.engine.Engine;
import com.daldavel.stub.server.HubServer;
import com.daldavel.stub.server.TwitterServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the hub server's stand-in once for the run (before the app reads its address), then the
 * game as the launcher would for each test; the hub's process-wide state is cleared after each.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static HubServer server;
	protected static TwitterServer twitter;
	protected ActivityController<MainActivity> controller;
	protected MainActivity game;

	@BeforeClass
	public static void startHubServer() throws Exception {
		// Set at most once per JVM, so later test classes, or a run that names its own server,
		// keep the address already set.
		if (System.getProperty("hub.server") == null) {
			server = new HubServer();
			// Set before any game starts, because the app reads the address from this property.
			System.setProperty("hub.server", server.start());
		}
	}

	/** The Twitter API's stand-in, which twitter4j's own settings point at. */
	@BeforeClass
	public static void startTwitterServer() throws Exception {
		// The four twitter4j properties are set together, so this one being present means all four
		// are.
		if (System.getProperty("twitter4j.restBaseURL") == null) {
			twitter = new TwitterServer();
			String url = twitter.start();
			System.setProperty("twitter4j.oauth.requestTokenURL", url + "/oauth/request_token");
			System.setProperty("twitter4j.oauth.authorizationURL", url + "/oauth/authorize");
			System.setProperty("twitter4j.oauth.accessTokenURL", url + "/oauth/access_token");
			// twitter4j adds API paths onto this base, hence the version segment and the trailing
			// slash.
			System.setProperty("twitter4j.restBaseURL", url + "/1.1/");
		}
	}

	@Before
	public void startGame() {
		// Drops the recorded calls of the last test, so the checks by index start at this game's
		// first call.
		Engine.reset();
		// A device has an ANDROID_ID (the hub's UDID); Robolectric's settings start without one.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c21d0e4b871");
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.daldavel.HG");
		// setup() runs create, start, postCreate, resume and visible, as a real launch does.
		controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
		game = controller.get();
	}

	@After
	public void stopHub() {
		HubConstant.HubUninitialize();
		// Static singletons outlive a test in the shared JVM. Clearing them makes the next test's
		// game set the hub up afresh.
		ReflectionHelpers.setStaticField(CSHubInternal.class, "sInstance", null);
		ReflectionHelpers.setStaticField(Dashboard.class, "isOpen", false);
		ReflectionHelpers.setStaticField(TempUser.class, "sInstance", null);
		ReflectionHelpers.setStaticField(HubConstant.class, "isForwardingActivityLogin", false);
		Dashboard.getFloatActivities().clear();
	}

	/** Logs the account (password "secret1") in at the hub on another device; returns that device's user. */
	protected static CurrentUser device(String name) {
		// The reply holds the session, so the returned user can act on the hub as that other
		// device.
		HashMap<String, String> reply = new RosemaryWSAuth().setLogin(name, "secret1");
		CurrentUser user = new CurrentUser();
		user.uid = reply.get("uid");
		user.did = reply.get("did");
		user.sessionkey = reply.get("sessionkey");
		return user;
	}

	/** Runs the engine's calls on the GL thread, as the native engine makes them, and waits for them. */
	protected <T> T onGlThread(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		((GLSurfaceView) game.findViewById(R.id.glsurfaceview)).queueEvent(task);
		// Waits 5 s at most; a stalled GL queue fails with a TimeoutException instead of hanging
		// the run.
		return task.get(5, TimeUnit.SECONDS);
	}

	/** Whether the screen keeps a volume key from the system, as its onKeyDown answers. */
	protected static boolean takesVolumeKey(Activity screen) {
		return screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
	}

	protected void idle() {
		// Runs only the tasks already due; Robolectric's clock does not move.
		shadowOf(game.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, as background work finishes; 10 s at most. */
	protected void waitUntil(Callable<Boolean> condition) throws Exception {
		// 500 tries 20 ms apart, about 10 s. The looper is idled before each check so results
		// posted to the main thread land.
		for (int i = 0; i < 500; i++) {
			idle();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		// The engine's calls show how far the game got.
		fail("condition not met in time; engine got " + Engine.calls);
	}
}
