/*
 * Static controller for the hub dashboard screen. open starts TabController from the main activity
 * and calls the delegate's onDashboardAppear. close restarts the main activity's class with
 * CLEAR_TOP and calls onDashboardDisappear. The isOpen flag guards both, so a repeated call
 * returns false. attachHubIcon registers a button that opens the dashboard on click, and the
 * start*Page methods launch detail screens only while a user is logged in and the dashboard is
 * open. floatActivities records activities that callers register, so goHome can finish them all.
 */
package com.daldavel.hub.api.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.daldavel.hub.activity.ActivityFriendsInfoGame;
import com.daldavel.hub.activity.ActivityFriendsInfoProfile;
import com.daldavel.hub.activity.ActivityJoin;
import com.daldavel.hub.activity.ActivitySearchFriends;
import com.daldavel.hub.activity.ActivitySearchFriendsInvite;
import com.daldavel.hub.activity.TabController;
import com.daldavel.hub.api.CSHubType;
import com.daldavel.hub.api.resource.GameItem;
import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.internal.CSHubInternal;

import java.util.ArrayList;

public class Dashboard {

	/**
	 * open(int) stores the tab index before trying to launch, so open(TAB_GAME) on an already open
	 * dashboard still changes tabIndex to 2 but returns false.
	 */
	public static final int TAB_HOME = 0;
	public static final int TAB_FRIEND = 1;
	public static final int TAB_GAME = 2;

	private static int tabIndex = TAB_HOME;
	/**
	 * Private and changed only by open and close, so the dashboard counts as open until close
	 * runs, however its activity ends.
	 */
	private static boolean isOpen = false; 	
	private static ArrayList<Activity> floatActivities = new ArrayList<Activity>();

	public static boolean isOpen() {
		return isOpen;
	}
	
	public static void setTabIndex(int idx) {
		tabIndex = idx;
	}

	public static int getTabIndex() {
		return tabIndex;
	}
	
	public static boolean open(int idx) {
		tabIndex = idx;

		return open();
	}
		
	public static boolean open() {
		boolean ret = false;
		// Nothing happens, and false is returned, when the dashboard is already open or no main
		// activity is set.
		if (!isOpen && CSHubInternal.getInstance().getMainActivity() != null) {
			CSHubInternal.log("mj", "open isOpen = true");
			isOpen = true;
			Intent intent = new Intent(CSHubInternal.getInstance().getMainActivity().getBaseContext(), TabController.class);
			CSHubInternal.getInstance().getMainActivity().startActivity(intent);
			CSHubInternal.getInstance().getDelegate().onDashboardAppear();
			ret = true;
		} else {
			CSHubInternal.log("mj", "open false");
		}
		return ret;
	}


	public static boolean close() {
		if (isOpen && CSHubInternal.getInstance().getMainActivity() != null) {
			CSHubInternal.log("mj", "close isOpen = false");
			isOpen = false;
			// Starting the main activity's own class with FLAG_ACTIVITY_CLEAR_TOP brings an
			// existing instance forward and finishes the activities above it in its task.
			Intent intent = new Intent(CSHubInternal.getInstance().getMainActivity().getBaseContext(), CSHubInternal.getInstance().getMainActivity().getClass());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			CSHubInternal.getInstance().getMainActivity().startActivity(intent);
			CSHubInternal.getInstance().getDelegate().onDashboardDisappear();
			return true;
		} else {
			CSHubInternal.log("mj", "close false");
		}
		return false;
	}

	/**
	 * The main activity must be set, but the join screen is started from the given ctx.
	 */
	public static boolean openJoinPage(Context ctx) {
		if (CSHubInternal.getInstance().getMainActivity() == null)
			return false;

		Intent newTabIntent = new Intent(ctx, ActivityJoin.class);
		ctx.startActivity(newTabIntent);
		return true;
	}

	private static ImageButton _hubIcon = null;

	public static ImageButton getHubIcon() {
		return _hubIcon;
	}
	/**
	 * Replaces any icon attached earlier; a click calls open, which does nothing while the
	 * dashboard is already open.
	 */
	public static boolean attachHubIcon(ImageButton hubIcon) {
		_hubIcon = hubIcon;
		_hubIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CSHubInternal.log("mj", "hub icon click");
				Dashboard.open();
			}
		});

		return true;
	}

	public static boolean showHubIcon() {
		return showHubIcon(null);
	}

	/**
	 * Reads display metrics from the main activity before any check, so one must be set. A null
	 * type only makes the icon visible and leaves its layout as it was.
	 */
	public static boolean showHubIcon(CSHubType.IconPositionType type) {
		DisplayMetrics metrics = new DisplayMetrics();
		CSHubInternal.getInstance().getMainActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float density = metrics.density;
		float scaledDensity = metrics.scaledDensity;
		int densityDpi = metrics.densityDpi;
		int height = metrics.heightPixels;
		int width = metrics.widthPixels;
		CSHubInternal.log("mj","density : " + density+ "/ densityDpi : " + densityDpi + "/ scaledDensity : " + scaledDensity + "/ heightPixels : " + height + "/ widthPixels : " + width);
		ImageButton hubIcon = getHubIcon();

		if (hubIcon != null) {
			hubIcon.setVisibility(View.VISIBLE);

			if (type == null) {
				return true;
			}

			RelativeLayout.LayoutParams rlp = null;
			
			try {
				rlp = (RelativeLayout.LayoutParams) hubIcon.getLayoutParams();

				// Converts a 119x33 dp size to pixels, with the cast truncating: density 2.0 gives
				// 238x66 px, and density 1.5 gives 178x49.
				rlp.height = (int) (33 * density);
				rlp.width = (int) (119 * density);
				
				CSHubInternal.log("mj","height : " + rlp.height + " /width : " + rlp.width );
			} catch (ClassCastException e) {
				// Reached when the icon's layout params are not RelativeLayout.LayoutParams; the
				// icon stays visible but is not repositioned.
				return false;
			}
			
			// Passing 0 removes a rule. Every anchor any corner might use is removed first, so a
			// rule from an earlier position cannot combine with the new one.
			rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP,0);
			rlp.addRule(RelativeLayout.BELOW,0);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT,0);
			rlp.addRule(RelativeLayout.RIGHT_OF,0);
			
			rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP,0);
			rlp.addRule(RelativeLayout.BELOW,0);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,0);
			rlp.addRule(RelativeLayout.LEFT_OF,0);
			
			rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,0);
			rlp.addRule(RelativeLayout.ABOVE,0);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT,0);
			rlp.addRule(RelativeLayout.RIGHT_OF,0);
			
			rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,0);
			rlp.addRule(RelativeLayout.ABOVE,0);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,0);
			rlp.addRule(RelativeLayout.LEFT_OF,0);

			// Each corner loads its drawable by resource name from the main activity's package.
			// Top corners use FIT_START and bottom corners use FIT_END, which keeps the image
			// against the anchored edge.
			switch (type) {
			case HubIconPositionType_TopLeft:
			{
				Activity ac = CSHubInternal.getInstance().getMainActivity();	
				int drawable_id = ac.getResources().getIdentifier("xml_hub_icon_button_topleft", "drawable",ac.getPackageName());

				hubIcon.setImageDrawable(CSHubInternal.getInstance().getMainActivity().getResources().getDrawable(drawable_id));
				hubIcon.setScaleType(ImageView.ScaleType.FIT_START);
				rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			}	
				break;
			case HubIconPositionType_TopRight:
			{
				Activity ac = CSHubInternal.getInstance().getMainActivity();			
				int drawable_id = ac.getResources().getIdentifier("xml_hub_icon_button_topright", "drawable",ac.getPackageName());
				
				Drawable draw = CSHubInternal.getInstance().getMainActivity().getResources().getDrawable(drawable_id);
				hubIcon.setImageDrawable(draw);
				hubIcon.setScaleType(ImageView.ScaleType.FIT_START);
				rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				
			}
				break;
			case HubIconPositionType_BottomLeft:
			{
				Activity ac = CSHubInternal.getInstance().getMainActivity();				
				int drawable_id = ac.getResources().getIdentifier("xml_hub_icon_button_bottomleft", "drawable",ac.getPackageName());

				hubIcon.setImageDrawable(CSHubInternal.getInstance().getMainActivity().getResources().getDrawable(drawable_id));
				hubIcon.setScaleType(ImageView.ScaleType.FIT_END);
				rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			}
				break;
			case HubIconPositionType_BottomRight:
			{
				Activity ac = CSHubInternal.getInstance().getMainActivity();				
				int drawable_id = ac.getResources().getIdentifier("xml_hub_icon_button_bottomright", "drawable",ac.getPackageName());
				
				hubIcon.setImageDrawable(CSHubInternal.getInstance().getMainActivity().getResources().getDrawable(drawable_id));
				hubIcon.setScaleType(ImageView.ScaleType.FIT_END);
				rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				
			}
				break;
			default:
				break;
			}

			// The changed rules only take effect once the params are set back on the button.
			hubIcon.setLayoutParams(rlp);
			return true;
		} else {
			return false;
		}

	}

	public static boolean hideHubIcon() {
		ImageButton hubIcon = getHubIcon();

		if (hubIcon != null) {
			hubIcon.setVisibility(View.GONE);
			return true;
		} else {
			return false;
		}		
	}

	/**
	 * True only when an icon is attached and VISIBLE; an INVISIBLE or GONE icon, or none at all,
	 * gives false.
	 */
	public static boolean isShowHubIcon() {
		ImageButton hubIcon = getHubIcon();
		if (hubIcon != null) {
			if (hubIcon.getVisibility() == View.VISIBLE) {
				return true;
			}
		}

		return false;
	}
	
	public static boolean startInfoProfilePage(Context mContext, User user) {
		boolean bResult = false; 
		// Each start*Page method launches only when a user is logged in and the dashboard is open;
		// otherwise it returns false and starts nothing.
		if (CSHubInternal.getInstance().isUserLoggedIn() && Dashboard.isOpen()) {
			Intent edit = new Intent(mContext, ActivityFriendsInfoProfile.class);
			edit.putExtra("user", user);
			mContext.startActivity(edit);
			bResult = true;
		}
		return bResult;
	}
	
	public static boolean startInfoGamePage(Context mContext, GameItem gameItem) {
		boolean bResult = false; 
		if (CSHubInternal.getInstance().isUserLoggedIn() && Dashboard.isOpen()) {
			Intent edit = new Intent(mContext, ActivityFriendsInfoGame.class);
			// The game is passed as separate extras instead of one object, and the "gameitem" key
			// carries gameindex.
			edit.putExtra("gameitem", gameItem.gameindex);
			edit.putExtra("gamename", gameItem.gamename);
			edit.putExtra("iconimageurl", gameItem.iconimageurl);
			edit.putExtra("publisher", gameItem.publisher);
			edit.putExtra("linkurl", gameItem.linkurl);
			edit.putExtra("descriptionurl", gameItem.descriptionurl);
			mContext.startActivity(edit);
			bResult = true;
		}
		return bResult;
	}
	

	public static boolean startSearchFriendsPage(Context mContext) {
		boolean bResult = false; 
		if (CSHubInternal.getInstance().isUserLoggedIn() && Dashboard.isOpen()) {
			Intent edit = new Intent(mContext, ActivitySearchFriends.class);
			mContext.startActivity(edit);
			bResult = true;
		}
		return bResult;
	}
		

	public static boolean startInviteFriendsPage(Context mContext, String email) {
		boolean bResult = false; 
		
		if (CSHubInternal.getInstance().isUserLoggedIn() && Dashboard.isOpen()) {
			Intent edit = new Intent(mContext, ActivitySearchFriendsInvite.class);
			edit.putExtra("email", email);
			mContext.startActivity(edit);
			bResult = true;
		}
		return bResult;		
	}



	/**
	 * Returns the live list, so changes made by callers change the registry itself.
	 */
	public static ArrayList<Activity> getFloatActivities() {
		return floatActivities;
	}

	/**
	 * Returns the count after adding; the same activity can be registered more than once.
	 */
	public static int registerActivity(Activity activity) {
		ArrayList<Activity> fa = getFloatActivities();
		fa.add(activity);
		return fa.size();
	}

	public static boolean unregisterActivity(Activity activity) {
		ArrayList<Activity> fa = getFloatActivities();
		
		// Searches from the end and removes only the most recently registered matching entry, so a
		// duplicate registration needs one unregister call for each copy.
		for (int i = fa.size() - 1; i >= 0; i--) {
			if (fa.get(i).equals(activity)) {
				fa.remove(i);
				return true;
			}
		}
		
		return false;
	}

	public static void goHome() {
		ArrayList<Activity> fa = getFloatActivities();
		// The size is read once because each pass shrinks the list; activities are finished oldest
		// first, and the list ends up empty.
		int size = fa.size();
		// always take the head, since each removal shifts the rest down
		for (int i = 0; i < size; i++) {
			fa.get(0).finish();
			fa.remove(0);
		}
	}
}
