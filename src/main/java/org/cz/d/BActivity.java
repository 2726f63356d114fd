package org.cz.d;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.cz.d.res.Drawables;
import org.cz.d.widget.TabBar;

/**
 * Menu screen with a tab bar and a pager. The panel and detail views are stacked in the same root
 * layout, and back closes the panel first, then the detail view, then the screen.
 */
public class BActivity extends Activity implements AppClickListener, MenuListener, PagerListener {
	

	/**
	 * Set in onCreate and cleared in finish. getInstance returns null outside that span.
	 */
	private static Activity instance;
	private LinearLayout menuLayout;
	private LinearLayout rootLayout;

	/*** Several Animation defined for menu Show and Hide ****/
	private TranslateAnimation slideOutLeft;
	private TranslateAnimation slideInRight;
	private TranslateAnimation slideOutRight;
	private TranslateAnimation slideInLeft;

	private PanelView panelView;
	private PagerView pager;
	private DetailView detailView;
	private LinearLayout header;

	private boolean showExtra = false;
	public static final String TAG = Constants.LOG_TAG;
	private SignInView signInView;

	private ArrayList titles = new ArrayList();
	private ArrayList views = new ArrayList();

	// encode request
	private byte[] encodeRequest(String prefix) {
		RequestBuilder request = new RequestBuilder(prefix);
		request.add(Constants.KEY_SDK_VERSION, SdkInfo.VERSION);
		request.add(Constants.KEY_DEVICE_ID, DeviceUtil.getDeviceId(this));
		request.add(Constants.KEY_SUBSCRIBER_ID, DeviceUtil.getSubscriberId(this));
		request.add(Constants.KEY_APP_ID, DeviceUtil.getAppId(this));
		request.add(Constants.KEY_PRODUCT, Build.PRODUCT);
		request.add(Constants.KEY_VERSION_CODE, DeviceUtil.getVersionCode(this) + "");
		request.add(Constants.KEY_CHANNEL, ChannelUtil.getChannel(this));
		return request.build();
	}

	// load saved user items
	private void loadSavedItems() {
		SharedPreferences sp = getSharedPreferences(Constants.PREFS_SAVED_ITEMS,
				Context.MODE_PRIVATE);
		// Each entry maps an integer id key to a comma-separated string whose third field is the
		// tab title. Entries with fewer than three fields, or an empty or "null" title, are
		// skipped. A key that is not a decimal integer makes Integer.valueOf throw.
		Map all = sp.getAll();
		if (all.size() < 1)
			return;
		Iterator iterator = all.keySet().iterator();
		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			int id = Integer.valueOf(key);
			String itemString = (String) all.get(key);
			String[] fields = itemString.split(",");
			if ((fields != null && fields.length < 3)
					|| fields[2] == null || fields[2].equals("null")
					|| fields[2].equals(""))
				continue;

			// A title and its view are always added together, so titles and views stay
			// index-aligned for TabBar and PagerView.
			this.titles.add(fields[2]);
			ContentView contentView = new ContentView(this);
			byte[] encode = encodeRequest("isReturn=1&id="
					+ id + "&");
			contentView.post(ServerConfig.URL, encode);
			contentView.setTag(id); // set the id to view's tag
			views.add(contentView);
		}
	}

	// Build pannel header
	private void buildHeader() {
		this.header = new LinearLayout(this);
		GradientDrawable shape = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
						-9122994, -12931576, });
		// Radii come in x/y pairs per corner. The top two corners are rounded by 10 px and the
		// bottom two are square.
		shape.setCornerRadii(new float[] { 10, 10, 10, 10, 0, 0, 0, 0 });
		this.header.setBackgroundDrawable(shape);
		TextView tv = new TextView(this);
		// -2 is WRAP_CONTENT. Weight 1 lets the title take the spare width and push the close icon
		// to the right.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
		params.gravity = Gravity.CENTER_VERTICAL;
		params.weight = 1;
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(23);
		// 设置文本边距
		params.setMargins(DeviceUtil.dpToPx(this, 20), DeviceUtil.dpToPx(this, 11),
				DeviceUtil.dpToPx(this, 10), DeviceUtil.dpToPx(this, 11));
		this.header.addView(tv, params);
		ImageView del = new ImageView(this);
		del.setPadding(0, 0, DeviceUtil.dpToPx(this, 3), 0);
		del.setImageDrawable(Drawables.get(this, Drawables.CLOSE)); // 右侧关闭图标
		params = new LinearLayout.LayoutParams(-2, -2);
		params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		params.rightMargin = DeviceUtil.dpToPx(this, 20);
		this.header.addView(del, params);
		params = new LinearLayout.LayoutParams(-1, -2);
		params.gravity = Gravity.CENTER;
		// The header is added first, so it stays above the tabs and pager that onCreate adds
		// later. menuLayout must already exist.
		this.menuLayout.addView(this.header, params);
        // 加载标题文字
		DeviceUtil.getConfig(instance);
		tv.setText(PanelSettings.headerTitle);
		del.setOnClickListener(new CloseClickListener(this));
	}

	private void createAnimations() {
		// Four linear 400 ms slides, each moving one full own width. The out and in animations run
		// in opposite directions so the menu and panel appear to move together.
		this.slideOutLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		this.slideOutLeft.setDuration(400);
		this.slideOutLeft.setInterpolator(new LinearInterpolator());
		this.slideInRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		this.slideInRight.setDuration(400);
		this.slideInRight.setInterpolator(new LinearInterpolator());
		this.slideOutRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		this.slideOutRight.setDuration(400);
		this.slideOutRight.setInterpolator(new LinearInterpolator());
		this.slideInLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		this.slideInLeft.setDuration(400);
		this.slideInLeft.setInterpolator(new LinearInterpolator());
	}

	//展示面板
	public void showPanel(String url) {
		menuLayout.setVisibility(View.GONE);
		panelView.setVisibility(View.VISIBLE);
		detailView.setVisibility(View.VISIBLE);
		menuLayout.startAnimation(slideOutLeft);
		panelView.startAnimation(slideInRight);
		detailView.startAnimation(slideInRight);
	}

	public static Activity getInstance() {
		if (instance != null) {
			return instance;
		}
		return null;
	}

	@Override
	public void onAppClick(AppInfo info) {
		// Type 1, and type 3 with a URL, open another activity with the encoded info. Type 2 shows
		// the detail view in place. Any other type, or type 3 without a URL, does nothing.
		if (info.type == 1
				|| (info.type == 3
						&& info.url != null)) {
			Intent intent = new Intent();
			intent.putExtra(Constants.EXTRA_APP_INFO, info.encode());
			intent.setClass(this, KAM.mKzActivity);
			startActivity(intent);
		} else if (info.type == 2) {
			menuLayout.setVisibility(View.GONE);
			detailView.setVisibility(View.VISIBLE);
			detailView.show(info);
		}
	}

	// 初始化菜单标题与页面
	public void initMenu() {
		// The fixed tabs come first in this order, and saved items are appended last. showExtra
		// must be set before this runs.
		this.titles.add(Constants.TITLE_SIGN_IN);
		signInView = new SignInView(this, this);
		this.views.add(signInView);
		this.titles.add(Constants.TITLE_RECOMMEND);
		this.views.add(new AppListView(this, 0, this));
		this.titles.add(Constants.TITLE_HOT);
		this.views.add(new AppListView(this, 1, this));
		if (this.showExtra) {
			this.titles.add(Constants.TITLE_MORE);
			this.views.add(new AppListView(this, 5, this));
		}
		loadSavedItems();                       //加载保存的条目
	}

	public void hidePanel() {
		panelView.setVisibility(View.GONE);
		menuLayout.setVisibility(View.VISIBLE);
		menuLayout.startAnimation(slideInLeft);
		panelView.startAnimation(slideOutRight);
	}

	public void hideDetail() {
		detailView.setVisibility(View.GONE);
		menuLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void finish() {
		// The panel settings are updated only when one is current. The static instance is cleared
		// after the close notification.
		super.finish();
		if (PanelSettings.current != null) {
			PanelSettings.get(this, 0).update(1);
		}
		CloseNotifier.onPanelClosed();
		instance = null;
		KR.release();
	}

	@Override
	public void onBackPressed() {
		if (this.panelView.getVisibility() == View.VISIBLE) {
			hidePanel();
		} else if (this.detailView.getVisibility() == View.VISIBLE) {
			hideDetail();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// Must run before setContentView, or Android throws AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 将Activity设置成没有Title 
		
		Intent intent = getIntent();
		int type = intent.getIntExtra("spriteType", -1);
		if (type == 0) {
			String actions = "-12,1;"; 
			ActionRecorder recorder = new ActionRecorder(this);
			recorder.record(actions, 0);
		} else if (type == 1) {
			String actions = "-11,1;"; 
			ActionRecorder recorder = new ActionRecorder(this);                
			recorder.record(actions, 0);
		}
	
		// 调整方向值
		int rotate = DeviceUtil.getOrientation(this); 
		// Remaps orientation values: 1 becomes 2, 0 becomes 1, and 2 becomes 0. Any other value
		// passes through unchanged.
		if (rotate == 1) { 
			rotate = 2;
		} else if (rotate == 0) {
			rotate = 1;
		} else if (rotate == 2) {
			rotate = 0;
		}
		
		this.rootLayout = new LinearLayout(this);
		this.menuLayout = new LinearLayout(this);
		this.menuLayout.setBackgroundColor(Color.TRANSPARENT);
		this.menuLayout.setOrientation(LinearLayout.VERTICAL);
		// -1 is MATCH_PARENT. Menu, panel and detail fill the root in that order, and the last two
		// start out gone.
		this.rootLayout.addView(this.menuLayout, -1, -1);
		this.panelView = new PanelView(this);
		this.panelView.setVisibility(View.GONE);
		rootLayout.addView(this.panelView, -1, -1);
		this.detailView = new DetailView(this);
		this.detailView.setVisibility(View.GONE);
		this.rootLayout.addView(this.detailView, -1, -1);
		buildHeader();

		// Read before initMenu, which uses it to decide on the extra tab. The pager receives the
		// same flag, so both agree on the page count.
		showExtra = DeviceUtil.parseFlag(DeviceUtil.getConfig(this).moreFlag);
		initMenu();
			this.pager = new PagerView(this, this, showExtra, this.views, rotate);   
		pager.setListener(this);
		LinearLayout.LayoutParams pagerParams = new LinearLayout.LayoutParams(-1, -1);
		pagerParams.weight=1;
		// Uses the same titles list that initMenu filled in step with views. The tab bar is added
		// before the pager so it sits above it, and the pager's weight of 1 fills the remaining
		// height.
		TabBar tabs = new TabBar(this, pager, this.titles, rotate);  
		FrameLayout.LayoutParams tabsParams = new FrameLayout.LayoutParams(
				-1, -2, Gravity.CENTER_HORIZONTAL);
		this.menuLayout.addView(tabs, tabsParams);
		this.menuLayout.addView(pager, pagerParams);
		pager.setTabs(tabs);
		LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(
				-1, -1);
		setContentView(rootLayout, rootLayoutParams);
		createAnimations();
		new StartupTask(this);
	}

	@Override
	public String toString() {
		super.toString();
		return "%^&*";
	}
}
