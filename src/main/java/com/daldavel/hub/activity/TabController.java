/*
 * Hosts the hub's tab bar as an ActivityGroup whose TabHost runs one child activity per tab
 * through the shared LocalActivityManager, with two or three tabs chosen by
 * CSHubSettings.getNumberOfTabs(). Dashboard keeps the selected tab index across instances. The
 * tab-change listener animates from that stored index to the new tab and then writes the new index
 * back, and onResume reselects the stored tab by its tag. Each tab pairs its indicator, which
 * fades between 40% and full opacity, with a highlight image that fades and scales in or out.
 * closeHub hands orientation back and closes the Dashboard, and onDestroy tears down indicators,
 * child activities and the Dashboard registration.
 */
package com.daldavel.hub.activity;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.daldavel.hub.api.CSHubSettings;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.ui.Dashboard;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.util.Util;

import java.util.ArrayList;

@SuppressWarnings({"deprecation"})
public class TabController extends ActivityGroup {
	
	private TabHost hubTabHost;
	// Tab tags in tab order, used by onResume to turn Dashboard's stored index back into a tag for
	// setCurrentTabByTag.
	private ArrayList<String> activityTagNames = null;
	private Button hubExitBtn = null;
	
	private ImageView hub_effect_for_tab_1 = null;
	private ImageView hub_effect_for_tab_2 = null;
	private ImageView hub_effect_for_tab_3 = null;
	// Highlight images in tab order; startTabViewLightEffect indexes it with tab positions, so
	// with two tabs it holds just two entries.
	private ArrayList<ImageView> hub_effect_for_tab = new ArrayList<ImageView>();
	
	private LocalActivityManager localActivityManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			// If the layout resource cannot be resolved, the hub is closed and the activity
			// finishes before any field below is assigned.
			setContentView(Resource.R("R.layout.hub_tab_controller"));
		} catch (Exception e) {
			CSHubInternal.log("mj", "TabController Exception");
			Dashboard.close();
			finish();
			return;
		}
		localActivityManager = getLocalActivityManager();
		hubTabHost = (TabHost)findViewById(Resource.R("R.id.hubTabHost"));
		// Setup with the LocalActivityManager must come before addTab, since the tab contents are
		// Intents that the manager starts as child activities.
		hubTabHost.setup(localActivityManager);
		
		Dashboard.registerActivity(TabController.this);

		hub_effect_for_tab_1 = (ImageView)findViewById(Resource.R("R.id.hub_effect_for_tab_1"));
		hub_effect_for_tab_2 = (ImageView)findViewById(Resource.R("R.id.hub_effect_for_tab_2"));
		hub_effect_for_tab_3 = (ImageView)findViewById(Resource.R("R.id.hub_effect_for_tab_3"));
		activityTagNames = new ArrayList<String>();
		
		// activityTagNames and hub_effect_for_tab must list tabs in the same order as the addTab
		// calls below, because tab positions from the TabHost are used as indexes into both lists.
		if(CSHubSettings.getNumberOfTabs() == 2) {
			activityTagNames.add(ActivityGroupHome.class.getSimpleName());
			activityTagNames.add(ActivityGroupGames.class.getSimpleName());
			// With two tabs the third highlight is hidden and left out of the list, so position 1
			// is the games tab.
			hub_effect_for_tab_3.setVisibility(View.GONE);
			hub_effect_for_tab.add(hub_effect_for_tab_1);
			hub_effect_for_tab.add(hub_effect_for_tab_2);
		} else {
			activityTagNames.add(ActivityGroupHome.class.getSimpleName());
			activityTagNames.add(ActivityGroupFriends.class.getSimpleName());
			activityTagNames.add(ActivityGroupGames.class.getSimpleName());
			hub_effect_for_tab.add(hub_effect_for_tab_1);
			hub_effect_for_tab.add(hub_effect_for_tab_2);
			hub_effect_for_tab.add(hub_effect_for_tab_3);
		}
		
		hubExitBtn = (Button)findViewById(Resource.R("R.id.hubExitBtn"));

		TabHost.TabSpec spec;
		Intent intent;
		
		intent = new Intent().setClass(this, ActivityGroupHome.class);
		spec = hubTabHost.newTabSpec(ActivityGroupHome.class.getSimpleName()).setIndicator(new HubTabItemView(this, Resource.R("R.drawable.hub_tab_home"), "HOME")).setContent(intent);
		
		hubTabHost.addTab(spec);
		
		if(CSHubSettings.getNumberOfTabs() == 3) {
			intent = new Intent().setClass(this, ActivityGroupFriends.class);
			spec = hubTabHost.newTabSpec(ActivityGroupFriends.class.getSimpleName()).setIndicator(new HubTabItemView(this, Resource.R("R.drawable.hub_tab_friends"), "FRIENDS")).setContent(intent);
			hubTabHost.addTab(spec);			
		}
		
		intent = new Intent().setClass(this, ActivityGroupGames.class);
		spec = hubTabHost.newTabSpec(ActivityGroupGames.class.getSimpleName()).setIndicator(new HubTabItemView(this, Resource.R("R.drawable.hub_tab_games"), "GAMES")).setContent(intent);
		hubTabHost.addTab(spec);

		hubTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
            	// Hides the soft keyboard that the previous tab's child may have opened, using the
            	// window token of the tab host.
            	InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
            	imm.hideSoftInputFromWindow(hubTabHost.getApplicationWindowToken(), 0); 

            	// The old index is read from Dashboard before setTabIndex overwrites it; moving
            	// from tab 0 to tab 2, for example, dims tab 0 over 200 ms and lights tab 2 over
            	// 150 ms.
            	startTabViewControl(hubTabHost, Dashboard.getTabIndex(), hubTabHost.getCurrentTab());
            	Dashboard.setTabIndex(hubTabHost.getCurrentTab());
            		
            }
        });
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Passing the stored index as both ends makes startTabViewControl set every tab's
				// state, lighting the stored tab and dimming the rest.
				startTabViewControl(hubTabHost, Dashboard.getTabIndex(), Dashboard.getTabIndex());
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			// mainActivity may not be set, so the NullPointerException is swallowed; when it is
			// set and finishing, the tab controller finishes too.
			if(HubConstant.mainActivity.isFinishing()) {
				this.finish();
			}
		} catch (NullPointerException e) {
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The saved tab index is used directly as a position in activityTagNames, so it must stay
		// below the number of tabs built in onCreate (2 or 3); a larger value throws
		// IndexOutOfBoundsException.
		hubTabHost.setCurrentTabByTag(activityTagNames.get(Dashboard.getTabIndex()));
		// The delayed task is posted on the decor view, so it runs on the UI thread one second
		// after resume.
		getWindow().getDecorView().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Sensor orientation is turned on one second after resume rather than at once,
				// unless closeHub has switched it to follow the activity behind by then.
				if (Dashboard.isOpen()) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
			}
		}, 1000);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
	}
	
	public void clickBtnHubClose(View v) {
		closeHub();
	}
	
	public void closeHub(){		
		hubExitBtn.setEnabled(true);
		// BEHIND makes orientation follow the activity underneath, and it also stops the delayed
		// sensor switch from onResume because Dashboard is closed next.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
		Dashboard.close();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back is routed to the empty onBackPressed, and every key is reported as unhandled by
		// returning false.
		CSHubInternal.log("mj","TabController keyCode : " + keyCode);
		if(keyCode == KeyEvent.KEYCODE_BACK){
			onBackPressed();
		}
		return false;
	}
	
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onDestroy() {
		CSHubInternal.log("mj",getClass().getSimpleName()+" / "+"destory");
		super.onDestroy();
		// onCreate returns before the tabs are built when its layout cannot be found.
		if (hubTabHost == null) {
			return;
		}
		hubTabHost.setOnTabChangedListener(null);
		
		// Every indicator was built as a HubTabItemView in onCreate, so the cast holds; this must
		// run before clearAllTabs removes them.
		for (int i = 0;i < hubTabHost.getTabWidget().getChildCount();i++) {
			HubTabItemView hubTabItemView = (HubTabItemView)hubTabHost.getTabWidget().getChildAt(i);
			hubTabItemView.onDestroy();
		}
		hubTabHost.clearAllTabs();
		hubTabHost = null;
		activityTagNames.clear();
		activityTagNames = null;
		hubExitBtn = null;
		
		hub_effect_for_tab.clear();
		hub_effect_for_tab = null;
		hub_effect_for_tab_1 = null;
		hub_effect_for_tab_2 = null;
		hub_effect_for_tab_3 = null;
		// Destroys all child activities the tabs started.
		localActivityManager.removeAllActivities();
		localActivityManager = null;
		Util.recursiveRecycle(getWindow().getDecorView());
		// Closes the Dashboard only if it is still open, as when the activity is destroyed without
		// going through closeHub.
		if (Dashboard.isOpen()) {
			Dashboard.close();
		}
		Dashboard.unregisterActivity(TabController.this);
	}
	
	// Tab indicator holding one icon image, 26 dp tall with 7 dp of top padding, centred
	// vertically in the tab.
	private class HubTabItemView extends RelativeLayout {
		
		private ImageView iv;		
				
		public HubTabItemView(Context context, int iconDrawable, String text) {
			super(context);

			iv = new ImageView(context);
			iv.setFocusable(false);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv.setImageDrawable(getResources().getDrawable(iconDrawable));
			
			// applyDimension converts dp to pixels for the display; at a density of 2.0, for
			// example, 7 dp gives 14 px and 26 dp gives 52 px.
			int padding_top_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics());
			int iv_height_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 26, getResources().getDisplayMetrics());
			
			iv.setPadding(0, padding_top_px, 0, 0);
			addView(iv, LayoutParams.FILL_PARENT, iv_height_px);
			// The centring rule is added after addView, since the RelativeLayout params exist only
			// once the image is attached.
			LayoutParams rlp = (LayoutParams) iv.getLayoutParams();
			rlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			iv.setLayoutParams(rlp);
		}
				
		public void onDestroy() {
			
			removeAllViews();
			iv = null;
			Util.recursiveRecycle(TabController.this.getWindow().getDecorView());
		}
	}
	
	// Lights or clears the highlight of one tab: alpha goes 0 to 1 and scale 0.7 to 1, pivoting on
	// the bottom centre, or the reverse. Fill-after keeps the end state, so a cleared highlight
	// stays invisible.
	private void startTabViewLightEffect(int targetIndex, long time, boolean on){
		AnimationSet animationSet = new AnimationSet(true); 
		AlphaAnimation alphaAnimation = null;
		if(on) {
			alphaAnimation = new AlphaAnimation(0.f, 1.f);	
		} else {
			alphaAnimation = new AlphaAnimation(1.f, 0.f);
		}
		
		alphaAnimation.setDuration(time);
		alphaAnimation.setFillEnabled(true);
		alphaAnimation.setFillAfter(true);
		
		
		ScaleAnimation scaleAnimation = null;
		if(on) {
			scaleAnimation = new ScaleAnimation (0.7f,1.f,0.7f,1.f,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
					ScaleAnimation.RELATIVE_TO_SELF, 1.f);
		} else {
			scaleAnimation = new ScaleAnimation (1.f,0.7f,1.f,0.7f,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
					ScaleAnimation.RELATIVE_TO_SELF, 1.f);
		}
		scaleAnimation.setDuration(time);
		
		animationSet.setFillAfter(true);
	    animationSet.addAnimation(alphaAnimation);
	    animationSet.addAnimation(scaleAnimation);
	    
		// targetIndex must be below the size of hub_effect_for_tab.
		hub_effect_for_tab.get(targetIndex).startAnimation(animationSet); 
	}
	
	// Dims a tab indicator to 40% opacity, or restores it to full, and holds the end state.
	private void startTabViewEffect(int targetIndex, long time, boolean on){
		
		AlphaAnimation alphaAnimation = null;
		if(on) {
			alphaAnimation = new AlphaAnimation(0.4f, 1.f);	
		} else {
			alphaAnimation = new AlphaAnimation(1.f, 0.4f);
		}
		
		alphaAnimation.setDuration(time);
		alphaAnimation.setFillEnabled(true);
		alphaAnimation.setFillAfter(true);

		// getChildAt returns null for a position with no tab; the resulting NullPointerException
		// is caught in startTabViewControl.
		View tab = hubTabHost.getTabWidget().getChildAt(targetIndex);
		tab.startAnimation(alphaAnimation);
	}	
	
	// With equal indexes it sets every tab, the target on and the rest off, each in 50 ms.
	// Otherwise it touches only the two tabs involved, fading the old one out over 200 ms and the
	// new one in over 150 ms.
	private void startTabViewControl(TabHost tabhost, int fromIndex, int toIndex){
		try {
			if (fromIndex == toIndex) {			
				for(int i = 0; i < tabhost.getTabWidget().getChildCount(); i++) {
					if(i == toIndex) {
						startTabViewEffect(toIndex, 50, true);
						startTabViewLightEffect(toIndex, 50, true);
					} else {
						startTabViewEffect(i, 50, false);
						startTabViewLightEffect(i, 50, false);
					}
				}
			} else {	  
				startTabViewEffect(fromIndex, 200, false);
				startTabViewLightEffect(fromIndex, 200, false);
				startTabViewEffect(toIndex, 150, true);
				startTabViewLightEffect(toIndex, 150, true);
			} 
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
}
