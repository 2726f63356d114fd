package com.daldavel.game;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.daldavel.AppTestBase;
import com.daldavel.HG.R;
import com.daldavel.stub.engine.Engine;
import com.daldavel.wrapper.WrapperUserDefined;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {
	private MainActivity activity;

	@Before
	public void startSurface() {
		activity = game;
		// The GL thread's part: the surface is created, then sized 640 by 360 in landscape, before
		// any frame is drawn.
		Engine.renderer.onSurfaceCreated(null, null);
		Engine.renderer.onSurfaceChanged(null, 640, 360);
	}

	private void frame(long ms) {
		// Moves the main looper's clock by ms first, so the frame's renderer sees that the time
		// has passed.
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(ms));
		Engine.renderer.onDrawFrame(null);
	}

	private static void waitFor(String call) throws InterruptedException {
		// Polls 100 times 50 ms apart, about 5 s, for calls made from other threads.
		for (int i = 0; i < 100 && !Engine.calls.contains(call); i++)
			Thread.sleep(50);
		assertTrue(call + " in " + Engine.calls, Engine.calls.contains(call));
	}

	@Test
	public void startsTheGameAndRendersFrames() {
		assertNotNull(activity.findViewById(R.id.glsurfaceview));
		assertNotNull(activity.findViewById(R.id.com2ushubbutton));
		// The start order is fixed: the hub first, then pre-init, then init.
		assertEquals("callCSHubInitialize", Engine.calls.get(0));
		assertTrue(Engine.calls.get(1).startsWith("nativePreInit"));
		assertTrue(Engine.calls.get(2).startsWith("nativeInit"));
		for (int i = 0; i < 5; i++)
			frame(Engine.FRAME_INTERVAL);
		assertEquals(5, Engine.frames.get());
	}

	@Test
	public void timerFiresWhenDueAndIsReleasedUnlessRearmed() {
		// Timer times are in the zone's standard local time: at UTC+9 the raw offset adds
		// 32,400,000 ms.
		long now = ShadowSystem.currentTimeMillis() + TimeZone.getDefault().getRawOffset();
		// Due at now + 100, it must not fire by 50 ms, must fire once by 110 ms, and must not fire
		// again by 310 ms, since it was not set again.
		Engine.renderer.SetTimer(7, now + 100, 100);
		frame(50);
		assertFalse(Engine.calls.contains("nativeRender 7"));
		frame(60);
		assertEquals(1, Engine.calls.stream().filter("nativeRender 7"::equals).count());
		frame(200);
		assertEquals(1, Engine.calls.stream().filter("nativeRender 7"::equals).count());
		// A timer unset before the next frame never fires, even though it is already due.
		Engine.renderer.SetTimer(8, now, 0);
		Engine.renderer.UnsetTimer(8);
		frame(10);
		assertFalse(Engine.calls.contains("nativeRender 8"));
	}

	@Test
	public void touchReachesTheEngine() {
		View view = activity.findViewById(R.id.glsurfaceview);
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 20, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 12, 22, 0));
		// The frame runs events queued for the GL thread before the check.
		frame(0);
		assertTrue(Engine.calls.toString(), Engine.calls.contains("nativeEvent 80000001 10,20 1"));
		assertTrue(Engine.calls.contains("nativeEvent 80000003 12,22 1"));
	}

	@Test
	public void textInputsFromTheGlThread() throws Exception {
		// Inputs are made on the GL thread as the engine makes them; their views change later on
		// the main looper.
		int[] slots = onGlThread(() -> {
			int[] made = new int[3];
			for (int i = 0; i < 3; i++) {
				// Slots are handed out from 0 in creation order.
				made[i] = activity.UicCreateTextInput(10, 20 + 50 * i, 200, 40, 5, i);
				activity.UicSetTextInputProperty_TEXT(made[i], "zoë " + i + "!!");
				activity.UicSetTextInputProperty_TEXT_ALIGNMENT_HORIZONTAL(made[i], 2);
				activity.UicSetTextInputProperty_SECURE(made[i], i == 2);
			}
			activity.UicSetTextInputProperty_FOCUS(made[1], true);
			activity.showInputControls(true);
			return made;
		});
		assertArrayEquals(new int[] { 0, 1, 2 }, slots);
		// The fifth argument caps the text at 5 characters. "zoë 0!!" is kept as "zoë 0", which is
		// 5 characters but 6 UTF-8 bytes, and 6 is the length reported.
		assertArrayEquals("zoë 0".getBytes("UTF-8"), (byte[]) onGlThread(() -> activity.UicGetTextInputProperty_TEXT(0)));
		assertEquals(6, (int) onGlThread(() -> activity.UicGetTextInputProperty_TEXT_LENGTH(0)));
		// x, y, width, height: slot 1 sits at y = 20 + 50 = 70.
		assertArrayEquals(new int[] { 10, 70, 200, 40 }, onGlThread(() -> activity.UicGetTextInputProperty_FRAME(1)));
		assertEquals(2, (int) onGlThread(() -> activity.UicGetTextInputProperty_TEXT_ALIGNMENT_HORIZONTAL(2)));
		assertEquals(1, (int) onGlThread(() -> activity.UicGetTextInputProperty_SECURE(2)));
		assertEquals(1, (int) onGlThread(() -> activity.UicGetTextInputProperty_FOCUS(1)));

		idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.InputContainer).getVisibility());
		// The shared input bar shows the focused input's text.
		assertEquals("zoë 1", ((EditText) activity.findViewById(R.id.userinput)).getText().toString());
		((EditText) activity.findViewById(R.id.userinput)).setText("typed text");
		activity.findViewById(R.id.enter).performClick();
		idle();
		assertEquals(View.GONE, activity.findViewById(R.id.InputContainer).getVisibility());
		// Typed text is capped too: "typed text" is stored as "typed".
		assertArrayEquals("typed".getBytes("UTF-8"), (byte[]) onGlThread(() -> activity.UicGetTextInputProperty_TEXT(1)));

		// Each destroy returns 0, so the sum is 0.
		assertEquals(0, (int) onGlThread(() -> activity.UicDestroyTextInput(0) + activity.UicDestroyTextInput(1) + activity.UicDestroyTextInput(2)));
		idle();
		// A destroyed slot reads as null, refuses a set with -1, and is reused, so the next create
		// gets slot 0 again.
		assertNull(onGlThread(() -> activity.UicGetTextInputProperty_TEXT(1)));
		assertEquals(-1, (int) onGlThread(() -> activity.UicSetTextInputProperty_TEXT(1, "x")));
		assertEquals(0, (int) onGlThread(() -> activity.UicCreateTextInput(0, 0, 10, 10, 0, 0)));
	}

	@Test
	public void purchaseAnswersUnpaidAtOnce() throws Exception {
		onGlThread(() -> {
			// Expected back at once: FAIL (1) for item 2 with error value -1, and the game is not
			// paused.
			activity.runInAppPurchase(2, "gold_100", 0);
			return null;
		});
		waitFor("callInAppResultCB 1 2 gold_100 -1 0");
		assertFalse(Engine.calls.contains("nativePause"));
	}

	/** A game paused before its surface is first created doesn't wait for it, and starts once resumed. */
	@Test
	public void pausedBeforeItsSurfaceTheGameStartsOnResume() {
		ActivityController<MainActivity> other = Robolectric.buildActivity(MainActivity.class).setup();
		other.pause().resume();
		// Only now does the surface exist, so init must be the last engine call.
		Engine.renderer.onSurfaceCreated(null, null);
		assertTrue(Engine.calls.toString(), Engine.calls.get(Engine.calls.size() - 1).startsWith("nativeInit"));
	}

	@Test
	public void closingTheGameShutsTheEngineDown() throws Exception {
		activity.InitializeExitButton();
		idle();
		activity.findViewById(R.id.DView_Exit_Btn).performClick();
		assertTrue(activity.isFinishing());
		// Driven on to destroy, where the engine is shut down.
		controller.pause().stop().destroy();
		assertTrue(Engine.calls.toString(), Engine.calls.contains("nativeDone"));
	}

	@Test
	public void smsAgreementCompulsoryAsksFirst() throws Exception {
		// The agreement is remembered in this file. Once it exists, the game neither asks nor
		// sends again.
		File agreed = new File(activity.getFilesDir(), "SmsAgreement.dat");
		// Compulsory: false while the dialog waits for the player.
		assertFalse(WrapperUserDefined.SendSMSAgreement(true));
		shadowOf(activity.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertFalse(Engine.calls.contains("AgreeSMS"));
		// Agreeing writes the file and sends AgreeSMS.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(activity.getMainLooper()).idle();
		assertTrue(agreed.exists());
		assertTrue(Engine.calls.contains("AgreeSMS"));

		Engine.reset();
		// With the file present, it returns true at once and sends nothing.
		assertTrue(WrapperUserDefined.SendSMSAgreement(true));
		assertFalse(Engine.calls.contains("AgreeSMS"));
	}

	@Test
	public void smsAgreementOptionalSendsInTheBackground() throws Exception {
		File agreed = new File(activity.getFilesDir(), "SmsAgreement.dat");
		// Optional: there is no dialog, it returns false at once, and the sending finishes on
		// another thread, hence the polling.
		assertFalse(WrapperUserDefined.SendSMSAgreement(false));
		waitFor("AgreeSMS");
		for (int i = 0; i < 100 && !agreed.exists(); i++)
			Thread.sleep(20);
		assertTrue(agreed.exists());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void linksOpenTheMoreGamesPageAndTheFullVersion() {
		WrapperUserDefined.GotoMoreGames();
		// More Games opens the page named in the resources. The full version opens the market page
		// for this package.
		assertEquals(activity.getString(R.string.DaldaVel_URL), shadowOf(activity).getNextStartedActivity().getDataString());
		WrapperUserDefined.GotoGetFullVersion();
		assertEquals("market://details?id=com.daldavel.HG", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void viewsShowForTheEngineAndGo() {
		activity.InitializeProgressStatus("Loading");
		// 1 of 3 shows the bar; 3 of 3 hides it again.
		activity.ProgressBarStatus(1, 3);
		idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ProgressStatus).getVisibility());
		activity.ProgressBarStatus(3, 3);
		activity.setSkinProperty(1);
		activity.showDownloadView(true);
		idle();
		assertEquals(View.GONE, activity.findViewById(R.id.ProgressStatus).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.Skin_for_CENTER_LEFT).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.status_text).getVisibility());
	}

	@Test
	public void netBillSocketTalksToItsPeer() throws Exception {
		// Loopback with a backlog of 1; port 0 lets the system pick a free port.
		try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Thread echo = new Thread(() -> {
				try (Socket s = peer.accept()) {
					// Reads exactly 4 bytes and writes them back reversed, so "ping" must return
					// as "gnip".
					byte[] b = s.getInputStream().readNBytes(4);
					s.getOutputStream().write(new StringBuilder(new String(b)).reverse().toString().getBytes());
				} catch (Exception e) {
				}
			});
			echo.start();
			activity.NetBillConnect(1);
			// The address is given as host:port.
			activity.NetBillSocketConnect(InetAddress.getLoopbackAddress().getHostAddress() + ":" + peer.getLocalPort(), 0, false, 0);
			activity.NetBillSocketWrite("ping".getBytes(), 4, 0);
			byte[] buff = new byte[4];
			activity.NetBillSocketRead(buff, 4, 0);
			assertEquals("gnip", new String(buff));
			activity.NetBillClose(1);
			// A bounded join, so a stuck peer cannot hang the test.
			echo.join(2000);
		}
	}
}
