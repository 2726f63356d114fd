package com.daldavel.hub.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import com.daldavel.AppTestBase;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.rosemary.RosemarySharedData;
import com.daldavel.stub.server.HubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Real bitmaps: the images come from the server, not from Robolectric's stand-in decoder. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GamesTest extends AppTestBase {
	private ActivityController<TabController> dashboard;
	private ActivityGroupGames group;
	private ActivityGames games;
	private ListView list;

	/** The engine asks for more games; the dashboard opens on the Games tab and its list loads. */
	private void openGames() throws Exception {
		// HubShowMoreGames returns 0 once the request is taken; the dashboard is only started
		// after idle() runs the main looper.
		assertEquals(0, HubConstant.HubShowMoreGames());
		idle();
		// Consumes the intent the game just started, so a later getNextStartedActivity() sees only
		// newer starts.
		dashboard = Robolectric.buildActivity(TabController.class, shadowOf(game).getNextStartedActivity()).setup();
		// The group's id in the local activity manager is the same string as the tab tag checked
		// below.
		group = (ActivityGroupGames) dashboard.get().getLocalActivityManager().getActivity("ActivityGroupGames");
		games = (ActivityGames) group.getLocalActivityManager().getCurrentActivity();
		assertEquals("ActivityGroupGames", ((TabHost) dashboard.get().findViewById(Resource.R("R.id.hubTabHost"))).getCurrentTabTag());
		list = (ListView) games.findViewById(Resource.R("R.id.game_list_view"));
	}

	/** Closing the dashboard destroys it and returns to the game. */
	private void closeGames() {
		dashboard.pause().stop().destroy();
		idle();
		assertEquals(game.getComponentName(), shadowOf(game).getNextStartedActivity().getComponent());
	}

	/** The rows' game names under the current filter (position 0 is the header). */
	private List<String> rows() {
		List<String> names = new ArrayList<String>();
		// getCount() includes the header, so three games give a count of 4 and names of size 3.
		for (int i = 1; i < list.getCount(); i++) {
			names.add(((MoreGamesListViewItemData) list.getItemAtPosition(i)).name);
		}
		return names;
	}

	private void click(String text) {
		ArrayList<View> found = new ArrayList<View>();
		// Only the header row (child 0) is searched; found.get(0) throws if no view there carries
		// the text.
		list.getChildAt(0).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		idle();
	}

	/** Lets ms pass on the main thread, frames 16 ms apart, so the gallery's slides run to their end. */
	private void play(long ms) {
		ShadowLooper looper = shadowOf(game.getMainLooper());
		long end = SystemClock.uptimeMillis() + ms;
		// A zero next-task time means the queue is empty; tasks due after end are left queued for
		// the next play().
		for (long next; (next = looper.getNextScheduledTaskTime().toMillis()) != 0 && next <= end; ) {
			// A task already due moves the clock one frame first; without it an animation
			// reposting itself for "now" would never see time pass.
			if (next <= SystemClock.uptimeMillis()) {
				ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			}
			looper.runOneTask();
		}
		// Frame steps can carry the clock past end, so the top-up is clamped at zero and never
		// moves time back.
		ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(0, end - SystemClock.uptimeMillis())));
	}

	/** Points the app at a server of the test's own, which it may stop; the shared one stays up. */
	private HubServer ownServer() throws Exception {
		HubServer own = new HubServer();
		// The base URL sits on the shared-data singleton, so it must be put back (useSharedServer)
		// or later tests call a stopped server.
		ReflectionHelpers.setField(RosemarySharedData.getRosemarySharedData(), "ServerBaseURL", own.start() + "/hub");
		return own;
	}

	private void useSharedServer() {
		// The hub.server property holds the address of the server shared by all tests.
		ReflectionHelpers.setField(RosemarySharedData.getRosemarySharedData(), "ServerBaseURL", System.getProperty("hub.server") + "/hub");
	}

	private File cache() {
		// The test checks the parent folder as well, because a rejected cache removes the whole
		// moreGames folder.
		return new File(games.getFilesDir(), "moreGames/gameListData.hub");
	}

	@Test
	public void listShownWithIconsAndFilteredToPaidAndFree() throws Exception {
		openGames();
		// The list fills asynchronously after the server answers, so rows are polled.
		waitUntil(() -> rows().size() == 3);
		assertEquals(List.of("Castle Quest", "Puzzle Garden", "Tiny Racer"), rows());
		games.findViewById(Resource.R("R.id.button_Paid")).performClick();
		assertEquals(List.of("Puzzle Garden"), rows());
		games.findViewById(Resource.R("R.id.button_Free")).performClick();
		assertEquals(List.of("Castle Quest", "Tiny Racer"), rows());
		games.findViewById(Resource.R("R.id.button_All")).performClick();
		assertEquals(3, rows().size());

		// the row's icon comes from the server (72 px) through ImageLoader in place of the placeholder
		idle();
		ImageView icon = (ImageView) list.getChildAt(1).findViewById(Resource.R("R.id.icon"));
		// The icon's tag is the URL it was asked for, which picks the 72x72 image.
		assertEquals(System.getProperty("hub.server") + "/img/72x72/game-1001-icon.png", icon.getTag());
		// Native graphics decode the real file, so a width of 72 shows the server image has
		// replaced the placeholder.
		waitUntil(() -> ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 72);
	}

	@Test
	public void galleryRollsByItselfAndTheArrowsSlideIt() throws Exception {
		openGames();
		waitUntil(() -> rows().size() == 3);
		MoreGamesGallery gallery = (MoreGamesGallery) games.findViewById(Resource.R("R.id.gallery"));
		// The gallery reports 200 positions for three games, so positions are compared with start,
		// not with game indexes.
		assertEquals(200, gallery.getCount());
		idle();
		int start = gallery.getSelectedItemPosition();
		assertEquals("1001", ((MoreGamesListViewItemData) gallery.getItemAtPosition(start)).gameIndex);
		// its banners are the games' small images (240 px), loaded through ImageLoader
		waitUntil(() -> ((BitmapDrawable) ((ImageView) gallery.getSelectedView()).getDrawable()).getBitmap().getWidth() == 240);

		// One rolling interval plus 1200 ms for the slide to settle must give exactly one step.
		play(ActivityGames.rollingDuration + 1200);
		assertEquals(start + 1, gallery.getSelectedItemPosition());
		assertEquals("1002", ((MoreGamesListViewItemData) gallery.getSelectedItem()).gameIndex);

		View header = list.getChildAt(0);
		// The arrows are in the header row, not in the gallery.
		header.findViewById(Resource.R("R.id.imageButton_arrowLeft")).performClick();
		play(1200);
		assertEquals(start, gallery.getSelectedItemPosition());
		header.findViewById(Resource.R("R.id.imageButton_arrowRight")).performClick();
		play(1200);
		assertEquals(start + 1, gallery.getSelectedItemPosition());
		// after a slide the gallery holds still longer than one rolling interval
		play(ActivityGames.rollingDuration);
		assertEquals(start + 1, gallery.getSelectedItemPosition());
		play(7000);
		assertEquals(start + 2, gallery.getSelectedItemPosition());
	}

	@Test
	public void aRowOpensItsLinkAndTheDescPageShowsOneAndGoesBack() throws Exception {
		openGames();
		waitUntil(() -> rows().size() == 3);
		games.findViewById(Resource.R("R.id.button_Paid")).performClick();
		idle();
		// If the header started anything, the next line would read that intent instead of the
		// row's.
		list.performItemClick(list.getChildAt(0), 0, 0); // the header row opens nothing
		// With Paid applied, row 1 is Puzzle Garden, whose link ends in gameindex=1002.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(System.getProperty("hub.server") + "/game?gameindex=1002", view.getDataString());

		Intent desc = new Intent(group, ActivityGamesDesc.class).putExtra("linkmobile", view.getDataString());
		group.startChildActivity("ActivityGamesDesc", desc);
		idle();
		ActivityGamesDesc page = (ActivityGamesDesc) group.getLocalActivityManager().getCurrentActivity();
		WebView web = (WebView) page.findViewById(Resource.R("R.id.webview"));
		// The page loads the link with &nolayout=true appended.
		assertEquals(view.getDataString() + "&nolayout=true", shadowOf(web).getLastLoadedUrl());
		// keys other than Back go on to the default handling on both screens
		assertFalse(takesVolumeKey(games));
		assertFalse(takesVolumeKey(page));
		ArrayList<View> back = new ArrayList<View>();
		page.getWindow().getDecorView().findViewsWithText(back, page.getString(Resource.R("R.string.HUB_BTN_BACK")), View.FIND_VIEWS_WITH_TEXT);
		back.get(0).performClick();
		idle();
		// Back returns to the same games instance, not a new one.
		assertSame(games, group.getLocalActivityManager().getCurrentActivity());
	}

	@Test
	public void cachedListShownWhenTheServerCannotBeReached() throws Exception {
		// Its own server, because the test stops it to force the cached path.
		HubServer own = ownServer();
		try {
			openGames();
			waitUntil(() -> rows().size() == 3);
			assertTrue(cache().exists());
			closeGames();
			// Stopped only after the dashboard is closed, so the next open cannot reach it.
			own.stop();
			// a cached list entry that names no game is left out
			GamesListData cached = new GamesListData(null, null, null);
			assertTrue(cached.load(game));
			cached.galleryList.add(0, "999");
			cached.cellList.add(0, "999");
			assertTrue(cached.save(game));

			openGames();
			waitUntil(() -> rows().size() == 3);
			assertEquals(List.of("Castle Quest", "Puzzle Garden", "Tiny Racer"), rows());
			// No offline toast while the cache can stand in for the server.
			assertNull(ShadowToast.getLatestToast());
			closeGames();

			// a cache that no longer matches its MD5 is thrown away
			FileOutputStream out = new FileOutputStream(cache(), true);
			out.write(1);
			out.close();
			openGames();
			waitUntil(() -> ShadowToast.getLatestToast() != null);
			// The load dialog has to close before the empty list is checked.
			waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals(0, rows().size());
			assertEquals(games.getString(Resource.R("R.string.HUB_ERRORMSG_NETWORK_OFFLINE")), ShadowToast.getTextOfLatestToast());
			assertFalse(cache().getParentFile().exists());
		} finally {
			// Runs even when an assertion fails, so later tests use the shared server again.
			useSharedServer();
		}
	}

	@Test
	public void clearDropsTheCacheAndReloadFetchesTheListAgain() throws Exception {
		HubServer own = ownServer();
		try {
			openGames();
			waitUntil(() -> rows().size() == 3);
			assertTrue(cache().exists());
			click(games.getString(Resource.R("R.string.HUB_GAMES_BTN_CLEAR")));
			// Clear removes only the file; the rows already shown stay.
			assertFalse(cache().exists());
			assertEquals(3, rows().size());

			// The new game reaches the app only through Reload, and lands last at index 3.
			own.addGame("1004", "Moon Miner", "Daldavel", true, false);
			click(games.getString(Resource.R("R.string.HUB_GAMES_BTN_RELOAD")));
			waitUntil(() -> rows().size() == 4);
			assertEquals("Moon Miner", rows().get(3));
			assertTrue(cache().exists());
		} finally {
			// The server stays up to the end here, so it is stopped in finally.
			own.stop();
			useSharedServer();
		}
	}

	@Test
	public void orientationChangeKeepsTheDashboardAndRealignsTheGallery() throws Exception {
		openGames();
		waitUntil(() -> rows().size() == 3);
		MoreGamesGallery gallery = (MoreGamesGallery) games.findViewById(Resource.R("R.id.gallery"));
		// The left margin is negative by 320 minus the item width; after the change it is 470
		// minus the item width.
		assertEquals(-(320 - MoreGamesGalleryAdapter.itemWidth), ((ViewGroup.MarginLayoutParams) gallery.getLayoutParams()).leftMargin);

		// "+land" adds the landscape qualifier to the current configuration.
		RuntimeEnvironment.setQualifiers("+land");
		Configuration land = RuntimeEnvironment.getApplication().getResources().getConfiguration();
		TabController before = dashboard.get();
		dashboard.configurationChange(land);
		// the platform hands the change to the embedded screens as well
		games.onConfigurationChanged(land);
		idle();
		// The same instance shows the dashboard took the change itself instead of being recreated.
		assertSame(before, dashboard.get());
		assertSame(games, group.getLocalActivityManager().getCurrentActivity());
		assertEquals(-(470 - MoreGamesGalleryAdapter.itemWidth), ((ViewGroup.MarginLayoutParams) gallery.getLayoutParams()).leftMargin);
	}
}
