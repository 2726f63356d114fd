package com.daldavel.game;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.daldavel.stub.engine.Engine;
import com.daldavel.stub.server.HubServer;
import com.daldavel.stub.server.TwitterServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: starts the hub server's and the Twitter API's stand-ins, launches the game as the launcher would, plays the GL thread's part (surface
 * created and changed, frames) and writes a screenshot to target/start.png.
 * Run with: mvn -q test-compile exec:java@app
 */
public class RunApp {
	public static void main(String[] args) {
		// Runs the Robolectric test from a plain main. The exit code is 0 only if it passed.
		Result result = JUnitCore.runClasses(Start.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/**
	 * A 640 by 360 dp landscape screen, the shape the game runs in.
	 */
	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w640dp-h360dp-land")
	public static class Start {
		@Test
		public void start() throws Exception {
			HubServer hubServer = new HubServer();
			// Set before the launch, because the app reads it at start.
			System.setProperty("hub.server", hubServer.start());
			System.out.println("[start] hub server stand-in at " + hubServer.getBaseUrl());
			TwitterServer twitterServer = new TwitterServer();
			String twitterUrl = twitterServer.start();
			System.setProperty("twitter4j.oauth.requestTokenURL", twitterUrl + "/oauth/request_token");
			System.setProperty("twitter4j.oauth.authorizationURL", twitterUrl + "/oauth/authorize");
			System.setProperty("twitter4j.oauth.accessTokenURL", twitterUrl + "/oauth/access_token");
			System.setProperty("twitter4j.restBaseURL", twitterUrl + "/1.1/");
			System.out.println("[start] Twitter API stand-in at " + twitterUrl);
			android.content.Context context = RuntimeEnvironment.getApplication();
			// The launcher intent names the activity to start, so no class is named here.
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

			Engine.renderer.onSurfaceCreated(null, null);
			// 1280 by 720, landscape like the game.
			Engine.renderer.onSurfaceChanged(null, 1280, 720);
			for (int i = 0; i < 30; i++) {
				Engine.renderer.onDrawFrame(null);
				// Robolectric's clock moves only when told to.
				shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(Engine.FRAME_INTERVAL));
			}
			System.out.println("[start] " + activity.getClass().getName() + " running, frames rendered by the engine: " + Engine.frames.get());

			View root = activity.getWindow().getDecorView();
			// Sized from the laid-out decor view; a width or height of 0 would make createBitmap
			// throw.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			// NATIVE graphics mode makes draw paint real pixels.
			root.draw(new Canvas(bitmap));
			// Relative to the working directory; the target directory must exist, or opening the
			// stream throws.
			File png = new File("target/start.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				// PNG is lossless, so the quality of 100 is ignored.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("[start] screenshot: " + png.getAbsolutePath());
			// A failure above skips these, and System.exit in main ends them either way.
			hubServer.stop();
			twitterServer.stop();
		}
	}
}
