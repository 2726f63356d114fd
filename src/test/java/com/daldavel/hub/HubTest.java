package com.daldavel.hub;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.daldavel.AppTestBase;
import com.daldavel.HG.R;
import com.daldavel.game.MainActivity;
import com.daldavel.hub.activity.ActivityLogin;
import com.daldavel.hub.activity.HubConstant;
import com.daldavel.hub.activity.TabController;
import com.daldavel.hub.api.resource.CountryFlag;
import com.daldavel.hub.api.resource.LocalStorage;
import com.daldavel.hub.api.ui.Dashboard;
import com.daldavel.hub.httpclient.HttpClient;
import com.daldavel.hub.httpclient.ImageLoader;
import com.daldavel.hub.httpclient.ImageLoaderDelegate;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.util.CryptoAES;
import com.daldavel.stub.engine.Engine;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class HubTest extends AppTestBase {
	@Test
	public void hubIconOpensAndClosesTheDashboard() throws Exception {
		// The icon starts the dashboard as a new activity. Robolectric doesn't run it, so it is
		// built by hand below.
		game.findViewById(R.id.com2ushubbutton).performClick();
		idle();
		Intent open = shadowOf(game).getNextStartedActivity();
		assertEquals(TabController.class.getName(), open.getComponent().getClassName());

		TabController dashboard = Robolectric.buildActivity(TabController.class, open).setup().get();
		TabHost tabs = (TabHost) dashboard.findViewById(R.id.hubTabHost);
		// Three tabs. For a user who is not logged in, Home opens on the login screen.
		assertEquals(3, tabs.getTabWidget().getTabCount());
		ActivityGroup home = (ActivityGroup) dashboard.getLocalActivityManager().getActivity("ActivityGroupHome");
		assertTrue(home.getLocalActivityManager().getCurrentActivity() instanceof ActivityLogin);

		// Closing brings the game back with CLEAR_TOP, which drops the dashboard above it.
		assertTrue(Dashboard.close());
		Intent back = shadowOf(game).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// Hub events come later than the close, so wait for the close event before checking both.
		waitUntil(() -> Engine.calls.contains("HubEventCallback HubEventType_MainClose null"));
		assertTrue(Engine.calls.toString(), Engine.calls.contains("HubEventCallback HubEventType_MainOpen null"));
		assertTrue(Engine.calls.contains("HubEventCallback HubEventType_MainClose null"));
	}

	@Test
	public void aDashboardStartedBeforeTheHubIsInitialisedFinishesAtOnce() {
		// Undoes startGame's hub setup, so no hub instance is left.
		HubConstant.HubUninitialize();
		ReflectionHelpers.setStaticField(CSHubInternal.class, "sInstance", null);
		ActivityController<TabController> dashboard = Robolectric.buildActivity(TabController.class).create();
		// The dashboard finishes in create, before it ever shows.
		assertTrue(dashboard.get().isFinishing());
		dashboard.destroy();
	}

	@Test
	public void hubIconMovesToACornerAndHides() {
		ImageButton icon = (ImageButton) game.findViewById(R.id.com2ushubbutton);
		// 3 puts the icon in the bottom-right corner and returns 0.
		assertEquals(0, HubConstant.HubShowHubIcon(3));
		idle();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) icon.getLayoutParams();
		assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
		assertTrue(HubConstant.HubIsShowHubIcon());
		assertEquals(0, HubConstant.HubHideHubIcon());
		idle();
		assertEquals(View.GONE, icon.getVisibility());
		assertFalse(HubConstant.HubIsShowHubIcon());
		// With the hub uninitialised, showing the icon returns -16.
		HubConstant.HubUninitialize();
		assertEquals(-16, HubConstant.HubShowHubIcon(0));
	}

	@Test
	public void localStorageEncryptsOnceAskedAndStillReadsPlainValues() {
		// setEncrytion is process-wide, so the finally sets it back for later tests.
		LocalStorage.setEncrytion(false);
		LocalStorage.setDataValueWithKey(game, "plain", "kept as it was");
		LocalStorage.setEncrytion(true);
		try {
			// Stored encrypted and read back plain. A value stored before encryption was turned on
			// still reads as written.
			LocalStorage.setDataValueWithKey(game, "secret", "hunter2");
			String stored = game.getSharedPreferences(LocalStorage.HUB_SharedPreferences, 0).getString("secret", null);
			assertNotEquals("hunter2", stored);
			assertEquals("hunter2", LocalStorage.getDataValueWithKey(game, "secret"));
			assertEquals("kept as it was", LocalStorage.getDataValueWithKey(game, "plain"));
			assertTrue(LocalStorage.isKeysExist(game, "plain", "secret"));
			LocalStorage.removeDataValueWithKey(game, "secret");
			assertNull(LocalStorage.getDataValueWithKey(game, "secret"));
		} finally {
			LocalStorage.setEncrytion(false);
		}
	}

	@Test
	public void cryptoAesRoundTripsOnlyWithItsKey() throws Exception {
		CryptoAES aes = new CryptoAES();
		// Keyed by the first argument: the same key decrypts, and any other key throws.
		String sealed = aes.encrypt("udid-1", "pass word");
		assertNotEquals("pass word", sealed);
		assertEquals("pass word", aes.decrypt("udid-1", sealed));
		try {
			aes.decrypt("udid-2", sealed);
			fail("decrypted with another key");
		} catch (Exception expected) {
		}
	}

	@Test
	public void countryFlagLooksUpNamesCodesAndFlags() {
		CountryFlag flags = CountryFlag.getInstance();
		// From a 3-letter code to a 2-letter code, and from a 2-letter code to its calling code.
		assertEquals("KR", flags.getCountry3CodeToCountry2Code("KOR"));
		assertEquals("+82", flags.getCountryCallingCodeWithCountry2Code("KR"));
		String name = flags.getCountryNameWithCountry2Code("KR");
		int sorted = flags.getIndexByCountryname(name);
		// Two tables must agree: a position sorted by name gives a flag index, and the flag index
		// gives the code.
		assertEquals("KR", flags.getArrayCountry2code_SortedByFlagIndex()[flags.getArraySortedByCountrynameToFlagIndex()[sorted]]);
		assertNotNull(flags.getRegionFlag(sorted));
		assertNotNull(flags.getDrawableWithCountry2Code("KR"));
		// An unknown code gives null; an unknown name gives -1.
		assertNull(flags.getCountryNameWithCountry2Code("ZZ"));
		assertEquals(-1, flags.getIndexByCountryname("Atlantis"));
	}

	@Test
	public void imagesAreFetchedAgainAfterAFailureAndLoadWithoutAContentLength() throws Exception {
		// A missing cache file reads as no image, as on a device.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		byte[] png = new URL(System.getProperty("hub.server") + "/img/4x4/a.png").openStream().readAllBytes();
		AtomicInteger asked = new AtomicInteger();
		// Port 0 on loopback lets the system pick a free port.
		HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// The first request fails for a moment; later ones get the image, sent without a length.
		images.createContext("/", ex -> {
			boolean first = asked.incrementAndGet() == 1;
			// A length of -1 sends no body. A length of 0 sends the body chunked, with no
			// Content-Length.
			ex.sendResponseHeaders(first ? 503 : 200, first ? -1 : 0);
			if (!first)
				ex.getResponseBody().write(png);
			ex.close();
		});
		images.start();
		String url = "http://127.0.0.1:" + images.getAddress().getPort() + "/a.png";
		try {
			ImageLoader loader = new ImageLoader(game, R.drawable.state_games_gameicon_onload, "test", new ImageLoaderDelegate() {
				public void onReadyCachePath(File dir) {
				}

				public Bitmap onReadyHardCacheImage(Bitmap bitmap, File file) {
					return bitmap;
				}
			});
			ImageView view = new ImageView(game);
			view.setTag(url);
			loader.bindImage(url, game, view);
			// Once the worker waits after the failed fetch, the second bind must ask the server
			// again instead of keeping the failure.
			Thread worker = ReflectionHelpers.getField(loader, "photoLoaderThread");
			waitUntil(() -> asked.get() == 1 && worker.getState() == Thread.State.WAITING);
			loader.bindImage(url, game, view);
			waitUntil(() -> asked.get() == 2);
			// The second fetch ends up in the hub's bitmap cache.
			assertNotNull(HttpClient.getRosemaryHttp().getCachedBitmap(url));
		} finally {
			// Stopped at once, even when the test fails.
			images.stop(0);
		}
	}
}
