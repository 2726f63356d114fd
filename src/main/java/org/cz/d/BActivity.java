package org.cz.d;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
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

public class BActivity extends Activity implements AppClickListener, MenuListener, PagerListener {
	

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
	private SignInView item;

	private ArrayList titles = new ArrayList();
	private ArrayList views = new ArrayList();

	// encode request
	private byte[] encodeRequest(String isReturnMoment) {
		RequestBuilder request = new RequestBuilder(isReturnMoment);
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
		Map all = sp.getAll();
		if (all.size() < 1)
			return;
		Iterator iterator = all.keySet().iterator();
		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			int parseInt = Integer.valueOf(key);
			String itemString = (String) all.get(key);
			String[] itemString2 = itemString.split(",");
			if ((itemString2 != null && itemString2.length < 3)
					|| itemString2[2] == null || itemString2[2].equals("null")
					|| itemString2[2].equals(""))
				continue;

			this.titles.add(itemString2[2]);
			ContentView contentViewImp = new ContentView(this);
			byte[] encode = encodeRequest("isReturn=1&id="
					+ parseInt + "&");
			contentViewImp.post(ServerConfig.URL, encode);
			contentViewImp.setTag(parseInt); // set the id to view's tag
			views.add(contentViewImp);
		}
	}

	// Build pannel header
	private void buildHeader() {
		this.header = new LinearLayout(this);
		GradientDrawable shape = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
						-9122994, -12931576, });
		shape.setCornerRadii(new float[] { 10, 10, 10, 10, 0, 0, 0, 0 });
		this.header.setBackgroundDrawable(shape);
		TextView tv = new TextView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
		params.gravity = 16;
		params.weight = 1;
		tv.setTextColor(-1);
		tv.setTextSize(23);
		// 设置文本边距
		params.setMargins(DeviceUtil.dpToPx(this, 20), DeviceUtil.dpToPx(this, 11),
				DeviceUtil.dpToPx(this, 10), DeviceUtil.dpToPx(this, 11));
		this.header.addView(tv, params);
		ImageView del = new ImageView(this);
		del.setPadding(0, 0, DeviceUtil.dpToPx(this, 3), 0);
		del.setImageDrawable(Drawables.get(this, 48)); // 右侧关闭图标
		params = new LinearLayout.LayoutParams(-2, -2);
		params.gravity = 21;
		params.rightMargin = DeviceUtil.dpToPx(this, 20);
		this.header.addView(del, params);
		params = new LinearLayout.LayoutParams(-1, -2);
		params.gravity = 17;
		this.menuLayout.addView(this.header, params);
        // 加载标题文字
		DeviceUtil.getConfig(instance);
		tv.setText(PanelSettings.headerTitle);
		del.setOnClickListener(new CloseClickListener(this));
	}

	private void createAnimations() {
		this.slideOutLeft = new TranslateAnimation(1, 0.0f, 1, -1.0f, 1, 0.0f,
				1, 0.0f);
		this.slideOutLeft.setDuration(400);
		this.slideOutLeft.setInterpolator(new LinearInterpolator());
		this.slideInRight = new TranslateAnimation(1, 1.0f, 1, 0.0f, 1, 0.0f, 1,
				0.0f);
		this.slideInRight.setDuration(400);
		this.slideInRight.setInterpolator(new LinearInterpolator());
		this.slideOutRight = new TranslateAnimation(1, 0.0f, 1, 1.0f, 1, 0.0f,
				1, 0.0f);
		this.slideOutRight.setDuration(400);
		this.slideOutRight.setInterpolator(new LinearInterpolator());
		this.slideInLeft = new TranslateAnimation(1, -1.0f, 1, 0.0f, 1, 0.0f, 1,
				0.0f);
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
		this.titles.add(Constants.TITLE_SIGN_IN);
		item = new SignInView(this, this);
		this.views.add(item);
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
		requestWindowFeature(1); // 将Activity设置成没有Title 
		
		Intent intent = getIntent();
		int type = intent.getIntExtra("spriteType", -1);
		if (type == 0) {
			String jString = "-12,1;"; 
			ActionRecorder recorder = new ActionRecorder(this);
			recorder.record(jString, 0);
		} else if (type == 1) {
			String jString = "-11,1;"; 
			ActionRecorder recorder = new ActionRecorder(this);                
			recorder.record(jString, 0);
		}
	
		// 调整方向值
		int rotate = DeviceUtil.getOrientation(this); 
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
		this.menuLayout.setOrientation(1);
		this.rootLayout.addView(this.menuLayout, -1, -1);
		this.panelView = new PanelView(this);
		this.panelView.setVisibility(View.GONE);
		rootLayout.addView(this.panelView, -1, -1);
		this.detailView = new DetailView(this);
		this.detailView.setVisibility(View.GONE);
		this.rootLayout.addView(this.detailView, -1, -1);
		buildHeader();

		showExtra = DeviceUtil.parseFlag(DeviceUtil.getConfig(this).moreFlag);
		initMenu();
			this.pager = new PagerView(this, this, showExtra, this.views, rotate);   
		pager.setListener(this);
		LinearLayout.LayoutParams mrp = new LinearLayout.LayoutParams(-1, -1);
		mrp.weight=1;
		TabBar tabs = new TabBar(this, pager, this.titles, rotate);  
		FrameLayout.LayoutParams logp = new FrameLayout.LayoutParams(
				-1, -2, 1);
		this.menuLayout.addView(tabs, logp);
		this.menuLayout.addView(pager, mrp);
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
