/*
 * Stand-in for the game's native engine (absent from this project): Robolectric shadows that
 * answer the app's native methods. It does only what lets the Java side run: it keeps to each
 * native's contract, runs one frame timer through the renderer's SetTimer, and records (and
 * prints) every call that reaches it, so a run or a test shows what the engine was handed.
 */
package com.daldavel.stub.engine;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import com.daldavel.hub.activity.HubConstant;
import com.daldavel.wrapper.WrapperJinterface;
import com.daldavel.wrapper.WrapperRenderer;
import com.daldavel.wrapper.WrapperUserDefined;

import org.jd.j.JInterface;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class Engine {
	/** The timer the engine renders its frames by, every FRAME_INTERVAL ms. */
	public static final int FRAME_TIMER = 1;
	public static final int FRAME_INTERVAL = 33;
	/** The game's index at the hub, and its display orientation (4: landscape). */
	public static final int GAME_CODE = 1;
	public static final int DISPLAY_ORIENTATION = 4;

	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	/** The avatar images the engine was handed, by "uid avatarType". */
	public static final Map<String, byte[]> avatars = Collections.synchronizedMap(new HashMap<String, byte[]>());
	public static final AtomicInteger frames = new AtomicInteger();
	public static volatile WrapperRenderer renderer;
	private static long[] currentTime;

	static void record(String call) {
		calls.add(call);
		System.out.println("[engine] " + call);
	}

	public static void reset() {
		calls.clear();
		avatars.clear();
		frames.set(0);
	}

	@Implements(WrapperRenderer.class)
	public static class Renderer {
		@RealObject
		private WrapperRenderer real;

		@Implementation
		protected void __constructor__(GLSurfaceView view, Activity activity) {
			renderer = real;
			Shadow.invokeConstructor(WrapperRenderer.class, real, ClassParameter.from(GLSurfaceView.class, view), ClassParameter.from(Activity.class, activity));
		}

		@Implementation
		protected static void nativePreInit(int aiInitInform[], int surfaceWidth, int surfaceHeight) {
			// One text line is a sixteenth of the screen's height, a multi-line input two lines.
			aiInitInform[0] = surfaceHeight / 16;
			aiInitInform[1] = surfaceHeight / 8;
			aiInitInform[2] = 0;
			record("nativePreInit " + surfaceWidth + "x" + surfaceHeight);
		}

		@Implementation
		protected static void nativeInit(long time[], int appUpTime[], int pixel[], float gyro[]) {
			currentTime = time;
			record("nativeInit " + pixel[0] + "x" + pixel[1]);
			renderer.SetTimer(FRAME_TIMER, time[0], FRAME_INTERVAL);
		}

		/** Re-arms its own frame timer; any other timer fires once and is released. */
		@Implementation
		protected static void nativeRender(int timerId) {
			if (timerId == FRAME_TIMER) {
				frames.incrementAndGet();
				renderer.SetTimer(FRAME_TIMER, currentTime[0] + FRAME_INTERVAL, FRAME_INTERVAL);
			} else {
				record("nativeRender " + timerId);
			}
		}

		@Implementation
		protected static void nativeReDraw() {
		}

		@Implementation
		protected static void nativeEvent(int component, int x, int y, int pointCount) {
			record("nativeEvent " + Integer.toHexString(component) + " " + x + "," + y + " " + pointCount);
		}

		@Implementation
		protected static void nativePause() {
			record("nativePause");
		}

		@Implementation
		protected static void nativeResume() {
			record("nativeResume");
		}

		@Implementation
		protected static void nativeResumeClet() {
			record("nativeResumeClet");
		}

		@Implementation
		protected static void nativeDone() {
			record("nativeDone");
		}
	}

	@Implements(WrapperJinterface.class)
	public static class Jinterface {
		@Implementation
		protected static void callInAppResultCB(int inAppState, int itemNumber, String itemID, int errorValue, int errorCode) {
			record("callInAppResultCB " + inAppState + " " + itemNumber + " " + itemID + " " + errorValue + " " + errorCode);
		}
	}

	@Implements(WrapperUserDefined.class)
	public static class UserDefined {
		@Implementation
		protected static void StartGame() {
			record("StartGame");
		}

		@Implementation
		protected static void AgreeSMS() {
			record("AgreeSMS");
		}
	}

	@Implements(HubConstant.class)
	public static class Hub {
		/** The engine answers the activity's hub start by initialising the hub. */
		@Implementation
		protected static void callCSHubInitialize() {
			record("callCSHubInitialize");
			HubConstant.HubInitialize(GAME_CODE, DISPLAY_ORIENTATION);
		}

		@Implementation
		protected static void callHubCallback(int type, int errorCode, String[] data, int count) {
			record("HubCallback " + HubConstant.HubCallbackGetStringByOrdinal(type) + " " + errorCode + " " + Arrays.toString(data));
		}

		@Implementation
		protected static void callHubEventCallback(int type, String[] data, int count) {
			record("HubEventCallback " + HubConstant.HubEventCallbackGetStringByOrdinal(type) + " " + Arrays.toString(data));
		}

		/** Keeps the user's data and hands back the key it is kept under: its first field, the uid. */
		@Implementation
		protected static String callHubAddUserData(String[] data, int count) {
			record("HubAddUserData " + Arrays.toString(data));
			return data[0];
		}

		@Implementation
		protected static void callHubAddUserAvatar(String uid, String avatarType, byte[] bitmapData) {
			record("HubAddUserAvatar " + uid + " " + avatarType + " " + bitmapData.length + " bytes");
			avatars.put(uid + " " + avatarType, bitmapData);
		}
	}

	@Implements(JInterface.class)
	public static class Offers {
		@Implementation
		protected static void setP(int point) {
			record("setP " + point);
		}
	}
}
