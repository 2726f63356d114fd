package org.cz.d;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavel.AppTestBase;

import org.cz.d.widget.TabBar;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OfferPanelTest extends AppTestBase {
	/**
	 * Depth-first, counting the view itself; the first match wins, and null comes back when none
	 * is found.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * Each tab's text is followed by ";", so tabs Sign in and Hot give "Sign in;Hot;". Every child
	 * must be a TextView.
	 */
	private static String titles(TabBar tabs) {
		String titles = "";
		for (int i = 0; i < tabs.getChildCount(); i++)
			titles += ((TextView) tabs.getChildAt(i)).getText() + ";";
		return titles;
	}

	private static AppInfo app(int type, String name, String url) {
		AppInfo info = new AppInfo();
		info.type = type;
		info.name = name;
		info.description = name + " described";
		info.url = url;
		return info;
	}

	private static Intent page(AppInfo info) {
		return new Intent().putExtra(Constants.EXTRA_APP_INFO, info.encode());
	}

	@Test
	public void panelOpensWithItsTabsAndCloses() {
		BActivity panel = Robolectric.buildActivity(BActivity.class).setup().get();
		View root = panel.findViewById(android.R.id.content);
		TabBar tabs = find(root, TabBar.class);
		assertEquals("Sign in;Recommended;Hot;", titles(tabs));
		PagerView pager = find(root, PagerView.class);
		// Clicking the third tab shows the third pager page and hides the first.
		tabs.getChildAt(2).performClick();
		assertEquals(View.GONE, pager.getChildAt(0).getVisibility());
		assertEquals(View.VISIBLE, pager.getChildAt(2).getVisibility());

		// The header is the first child of the tab bar's parent: its first child is the title and
		// its second the close button.
		LinearLayout header = (LinearLayout) ((ViewGroup) tabs.getParent()).getChildAt(0);
		assertEquals("Recommended Apps", ((TextView) header.getChildAt(0)).getText().toString());
		header.getChildAt(1).performClick();
		assertTrue(panel.isFinishing());
		// Once the panel finishes, no instance is left behind.
		assertNull(BActivity.getInstance());
	}

	@Test
	public void panelTabsFollowSettingsAndSavedItems() {
		Context context = RuntimeEnvironment.getApplication();
		// These preferences must be written before the panel is built, because the tabs are read
		// at creation. More comes from "more0", and Daily, a saved item's third field, follows it.
		context.getSharedPreferences(PanelSettings.PREFS, Context.MODE_PRIVATE).edit().putInt("more0", 1).commit();
		context.getSharedPreferences(Constants.PREFS_SAVED_ITEMS, Context.MODE_PRIVATE).edit()
				.putString("7", "a,b,Daily").commit();
		BActivity panel = Robolectric.buildActivity(BActivity.class).setup().get();
		assertEquals("Sign in;Recommended;Hot;More;Daily;", titles(find(panel.findViewById(android.R.id.content), TabBar.class)));
	}

	@Test
	public void appsOpenTheirPageOrDetailAndBackStepsOut() {
		// Encoded apps are joined by newlines. The type-3 app with a url opens a page; the type-2
		// app without one opens the detail view.
		String list = app(3, "Web", "http://127.0.0.1/web").encode() + "\n" + app(2, "Shown", null).encode();
		RuntimeEnvironment.getApplication().getSharedPreferences("cz_apps", Context.MODE_PRIVATE).edit()
				.putString("list0", list).commit();
		BActivity panel = Robolectric.buildActivity(BActivity.class).setup().get();
		View root = panel.findViewById(android.R.id.content);
		// The sign-in view's first child opens the server panel, and Back hides it before anything
		// finishes.
		find(root, SignInView.class).getChildAt(0).performClick();
		PanelView server = find(root, PanelView.class);
		assertEquals(View.VISIBLE, server.getVisibility());
		panel.onBackPressed();
		assertEquals(View.GONE, server.getVisibility());

		find(root, TabBar.class).getChildAt(1).performClick();
		ListView apps = (ListView) find(root, PagerView.class).getChildAt(1);
		// The item view is passed as null; position 0 is the Web app, whose page comes as a
		// started KActivity.
		apps.performItemClick(null, 0, 0);
		Intent open = shadowOf(panel).getNextStartedActivity();
		assertEquals(KActivity.class.getName(), open.getComponent().getClassName());
		AppInfo sent = new AppInfo();
		assertTrue(sent.decode(open.getStringExtra(Constants.EXTRA_APP_INFO)));
		assertEquals("http://127.0.0.1/web", sent.url);

		apps.performItemClick(null, 1, 1);
		DetailView detail = find(root, DetailView.class);
		assertEquals(View.VISIBLE, detail.getVisibility());
		assertEquals("Shown", ((TextView) detail.getChildAt(0)).getText().toString());
		// The first Back only closes the detail view, and the second finishes the panel.
		panel.onBackPressed();
		assertEquals(View.GONE, detail.getVisibility());
		panel.onBackPressed();
		assertTrue(panel.isFinishing());
	}

	@Test
	public void pageShowsAnAppsUrl() {
		KActivity page = Robolectric.buildActivity(KActivity.class, page(app(3, "Web", "http://127.0.0.1/app"))).setup().get();
		ContentView web = find(page.findViewById(android.R.id.content), ContentView.class);
		assertEquals("http://127.0.0.1/app", shadowOf(web).getLastLoadedUrl());
		page.onBackPressed();
		assertTrue(page.isFinishing());
	}

	@Test
	public void pageWithoutAnAppLoadsOrInterceptsBackOrCloses() {
		// A type-1 app whose url is an apk shows the loading text instead of a page.
		KActivity loading = Robolectric.buildActivity(KActivity.class, page(app(1, "Game", "http://127.0.0.1/game.apk"))).setup().get();
		assertEquals(Constants.LOADING_TEXT, find(loading.findViewById(android.R.id.content), TextView.class).getText().toString());

		// The app arrives under EXTRA_DATA here, and EXTRA_INTERCEPT_BACK makes Back consumed
		// without finishing.
		Intent data = new Intent().putExtra(Constants.EXTRA_DATA, app(3, "Web", "http://127.0.0.1/web").encode())
				.putExtra(Constants.EXTRA_INTERCEPT_BACK, true);
		KActivity intercepting = Robolectric.buildActivity(KActivity.class, data).setup().get();
		assertTrue(intercepting.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(intercepting.isFinishing());

		// With no extras at all, the page finishes at once.
		KActivity empty = Robolectric.buildActivity(KActivity.class).setup().get();
		assertTrue(empty.isFinishing());
	}
}
