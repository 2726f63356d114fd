package org.cz.d;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.cz.d.core.ActivitySetup;

/**
 * Shows a loading view first, then a URL page or a background load depending on the decoded app
 * info. When that info fails to decode, it falls back to the EXTRA_DATA payload.
 */
public class KActivity extends Activity {

	private DataManager dataManager;
	public static final String TAG = Constants.LOG_TAG;
	static Activity currentActivity = null;
	AppInfo appInfo;

	BackHandler backHandler = null;
	Handler handler = new Handler();

	/*** 显示指定地址的内容 **/
	private FrameLayout buildContentView(String url) {
		FrameLayout fl = new FrameLayout(this);
		fl.setBackgroundColor(Color.WHITE);                         //白色背景
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
		ContentView contentView = new ContentView(this);
		contentView.load(url);
		fl.addView(contentView, params);
		return fl;
	}

	private FrameLayout buildProgressView() {
		FrameLayout fm = new FrameLayout(this);
		GradientDrawable shape = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] { -1, -1 });

		shape.setCornerRadii(new float[] { 10, 10, 10, 10, 0, 0, 0, 0 });
		fm.setBackgroundDrawable(shape);
		LinearLayout lm = new LinearLayout(this);
		lm.setOrientation(LinearLayout.VERTICAL);
		ProgressBar pb = new ProgressBar(this);
		FrameLayout pfl = new FrameLayout(this);           //进度条
		FrameLayout.LayoutParams spinnerParams = new FrameLayout.LayoutParams(
				-2, -2);
		spinnerParams.gravity = Gravity.CENTER;
		pfl.addView(pb, spinnerParams);
		TextView tv = new TextView(this);
		tv.setText(Constants.LOADING_TEXT);
		tv.setTextColor(Color.BLACK);
		FrameLayout fl = new FrameLayout(this);
		FrameLayout.LayoutParams tl = new FrameLayout.LayoutParams(
				-2, -2);
		tl.gravity = Gravity.CENTER;
		fl.addView(tv, tl);
		lm.addView(pfl);
		lm.addView(fl);
		FrameLayout.LayoutParams ll = new FrameLayout.LayoutParams(
				-2, -2);
		ll.gravity = Gravity.CENTER;
		fm.addView(lm, ll);
		return fm;
	}

	@Override
	public void finish() {
		// Notifies and clears the static reference before the activity finishes.
		CloseNotifier.onPageClosed(4);
		currentActivity = null;
		super.finish();
	}

	public static Activity getInstance() {
		if (currentActivity != null) {
			return currentActivity;
		}
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivitySetup.apply(this);
		// Must come before the first setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
		currentActivity = this;
		// The progress view stays up for type 1 while LoadTask runs on its own thread. Type 3
		// replaces it with the URL page, and any other decoded type keeps it.
		setContentView(buildProgressView());
		appInfo = new AppInfo();
		if (appInfo.decode(intent
				.getStringExtra(Constants.EXTRA_APP_INFO))) {
			if (appInfo.type == 1) {
				new Thread(new LoadTask(this)).start();
			} else if (appInfo.type == 3) {
				setContentView(buildContentView(appInfo.url));
			}
		} else {
			// Reached only when the app info fails to decode. If the data extra also fails to
			// parse, the activity finishes.
			dataManager = new DataManager();
			if (dataManager.parse(
					intent.getStringExtra(Constants.EXTRA_DATA))) {
				currentActivity = this;
				if (intent.getBooleanExtra(Constants.EXTRA_INTERCEPT_BACK,
						false)) {
					//back退出屏蔽
					backHandler = new BackHandler(this, dataManager, false);
					backHandler.start();
				}
			} else {
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// backHandler exists only when the intercept extra was true. When it handles a key, that
		// key is consumed.
		if (this.backHandler != null && backHandler.handleKey(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
