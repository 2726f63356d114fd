/*
 * Runs a stack of child activities inside one tab, each kept in the LocalActivityManager under a
 * string id and listed from bottom to top in mIdList. startChildActivity either pushes a new id
 * with a slide in from the right, or, when the id is already on the stack, brings that entry back
 * and destroys everything above it. finishFromChild pops the top entry and restarts the one below,
 * and an intent whose "animation" extra is "no" skips the slides. Back presses go to the current
 * child, and TabController.closeHub is called once the stack is empty.
 */
package com.daldavel.hub.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.util.Util;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class TabGroupActivity extends ActivityGroup {
	
	private LocalActivityManager localActivityManager = null;
	private NavigationAnimation navigationAnimation = null;
	/**
	 * Child ids in push order; the last entry is the page on screen.
	 */
	private ArrayList<String> mIdList;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);    
        mIdList = new ArrayList<String>();
        localActivityManager = getLocalActivityManager();
        navigationAnimation = new NavigationAnimation();
    }
    
    @Override
    public void finishFromChild(Activity child) {
    	int index = mIdList.size()-1;
        // With one entry or none there is nothing to go back to, so the whole group finishes.
        if (index < 1) {
            finish();
            return;
        }
        // The top page slides out to the right before its activity is destroyed and its id
        // removed.
        localActivityManager.getCurrentActivity().getWindow().getDecorView().startAnimation(getNavigationAnimation(mIdList.get(index), "fromTopToOut"));
        localActivityManager.destroyActivity(mIdList.get(index), true);
        mIdList.remove(index);
        index--;
        String lastId = mIdList.get(index);
        final int nextIndex = index;
        // The page below is started again under its own id with its stored intent plus CLEAR_TOP,
        // then shown sliding in from the left.
        Intent lastIntent = localActivityManager.getActivity(lastId).getIntent();
        lastIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Window newWindow = localActivityManager.startActivity(lastId, lastIntent);
        final View newView = newWindow.getDecorView();
        runOnUiThread(new Runnable() {
			@Override
			public void run() {
				newView.startAnimation(getNavigationAnimation(mIdList.get(nextIndex), "fromInToTop"));
				setContentView(newView);
			}
		});
	}    
      
    /**
     * Starts the activity's class under its simple class name as id, without touching mIdList, and
     * shows its window.
     */
    protected void restartActivity(Activity activity) {
    	String id = activity.getClass().getSimpleName();
    	Intent intent = new Intent(this, activity.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Window window = localActivityManager.startActivity(id, intent);
        setContentView(window.getDecorView());
    }
    
	protected void startChildActivity(final String id, final Intent intent) {	
		final Activity currentActivity = localActivityManager.getCurrentActivity();
        runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The first page of an empty group is recorded and shown directly, without any
				// slide.
				if (currentActivity == null) {
					mIdList.add(id);
					Window window = localActivityManager.startActivity(id, intent);
			        setContentView(window.getDecorView());
			        return;
				}
				int lastIndex = mIdList.size()-1;
				// Going back to an id already on the stack slides the current page out to the
				// right; a new id slides it out to the left.
				if (mIdList.contains(id)) {
					if (!intent.hasExtra("animation") || !intent.getStringExtra("animation").equals("no")) {
						currentActivity.getWindow().getDecorView().startAnimation(getNavigationAnimation(mIdList.get(lastIndex), "fromTopToOut"));
					}
				} else {
					if (!intent.hasExtra("animation") || !intent.getStringExtra("animation").equals("no")) {
						currentActivity.getWindow().getDecorView().startAnimation(getNavigationAnimation(mIdList.get(lastIndex), "fromTopToIn"));
					}
				}
			}
		});
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		Window window = localActivityManager.getCurrentActivity().getWindow();

		if (window != null) {
			if (mIdList.contains(id)) {
				// Scans from the top down: entries above the target are scheduled for destruction,
				// and on reaching the target it is restarted, shown and the method returns.
				for (int i = mIdList.size()-1; i >= 0; i--) {
					final int indexOfThis = i;
					if (id.equals(mIdList.get(i))) {
						Window nextWindow = localActivityManager.startActivity(id, intent);
						final View nextView = nextWindow.getDecorView();
						if (!intent.hasExtra("animation") || !intent.getStringExtra("animation").equals("no")) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									nextView.startAnimation(getNavigationAnimation(mIdList.get(indexOfThis), "fromInToTop"));
								}
							});
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								setContentView(nextView);
							}
						});
						return;
					} else {
						// Entries above the target are destroyed only when the outgoing animation
						// ends, so the view is not torn down while it is still animating; with the
						// animation turned off they are destroyed at once. Every pass sets the one
						// listener of the same animation, so the last, just above the target,
						// destroys all that are above it now (pages started meanwhile stay).
						Animation animation = currentActivity.getWindow().getDecorView().getAnimation();
						if (animation == null) {
							// Removing at indexOfThis while scanning downward leaves the indexes
							// below still valid.
							localActivityManager.destroyActivity(mIdList.remove(indexOfThis), true);
							continue;
						}
						// For a stack A, B, C, D with target B, the pass at D sets countAbove to 1
						// and the pass at C replaces it with 2, so the animation's end removes
						// index 2 twice and leaves A, B.
						final int countAbove = mIdList.size() - indexOfThis;
						animation.setAnimationListener(new Animation.AnimationListener(){
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								for (int n = 0; n < countAbove; n++) {
									localActivityManager.destroyActivity(mIdList.remove(indexOfThis), true);
								}
							}
						});
					
					}
				}
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Window nextWindow = localActivityManager.startActivity(id, intent);
						// New ids are appended, and the page slides in from the right unless it is
						// the first page or its animation is turned off.
						mIdList.add(id);
						View nextView = nextWindow.getDecorView();
						if (mIdList.size() > 1 && (!intent.hasExtra("animation") || !intent.getStringExtra("animation").equals("no"))) {
							nextView.startAnimation(getNavigationAnimation(mIdList.get(mIdList.size()-1), "fromOutToTop"));
						}
						setContentView(nextView);
					}
				});
			}
		}
	}
	
	/**
	 * Maps the four kind names to slides: fromTopToOut goes out right, fromOutToTop comes in from
	 * the right, fromTopToIn goes out left and fromInToTop comes in from the left. Any other kind
	 * returns null.
	 */
	protected Animation getNavigationAnimation(String id, String kindOfAnimation) {
		Animation returnAnimation = null;
		if (kindOfAnimation.equals("fromTopToOut")) {
			returnAnimation = navigationAnimation.outToRightAnimation(null);
		} else if (kindOfAnimation.equals("fromOutToTop")) {
			returnAnimation = navigationAnimation.inFromRightAnimation(null);
		} else if (kindOfAnimation.equals("fromTopToIn")) {
			returnAnimation = navigationAnimation.outToLeftAnimation(null);
		} else if (kindOfAnimation.equals("fromInToTop")) {
			returnAnimation = navigationAnimation.inFromLeftAnimation(null);
    	} 
		return returnAnimation;
	}
	
	/**
	 * 백버튼 처리.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			onBackPressed();
		}
		return false;
	}

	/**
	 * 하위activity 첫 페이지에서 onBackPressed 시 홈화면을 종료.
	 */
	@Override
	public void onBackPressed() {
		Activity currentActivity = localActivityManager.getCurrentActivity();
		int length = mIdList.size();
		if (length > 0) {
			CSHubInternal.log("mj","close hub > 0");
			// Passes back to the current child as a synthetic key-down, leaving it to decide
			// whether to finish.
			currentActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		} else {
			CSHubInternal.log("mj","close hub <= 0");
			((TabController)getParent()).closeHub();
		}
	}

	/**
	 * activity nagivation bar back 버튼 터치 이벤트
	 */
	public void clickNavigationBack(View v) {
		onBackPressed();
	}
	
	public boolean isActivityAnimation(Activity activity) {
		// True while the child's decor view has an animation attached that has not ended.
		return (activity.getWindow().getDecorView().getAnimation() != null && !activity.getWindow().getDecorView().getAnimation().hasEnded());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every child is cast to HubActivity, and the result is forwarded to whichever child is
		// current at the time.
		HubActivity currentActivity = ((HubActivity)localActivityManager.getCurrentActivity());
		currentActivity.handleActivityResult(requestCode, resultCode, data);	
	}
	
	@Override
	protected void onDestroy() {
		CSHubInternal.log("mj",getClass().getSimpleName()+" / "+"destory");
		mIdList.clear();
		// Child activities are destroyed before the window's view tree is recycled and
		// super.onDestroy runs.
		localActivityManager.removeAllActivities();
		mIdList = null;
		localActivityManager = null;
		navigationAnimation = null;
		Util.recursiveRecycle(getWindow().getDecorView());
		super.onDestroy();
	}
	
    void onAnimateOpenAsNext() {
        animateTransition(android.R.attr.activityOpenEnterAnimation);
    }

    void onAnimateOpenAsPrev() {
        animateTransition(android.R.attr.activityCloseEnterAnimation);
    }

    void onAnimateCloseOnNext() {
        animateTransition(android.R.attr.activityOpenExitAnimation);
    }

    void onAnimateCloseOnPrev() {
        animateTransition(android.R.attr.activityCloseExitAnimation);
    }

    /**
     * Reads the theme's windowAnimationStyle, looks up the requested animation attribute in it and
     * plays that animation on this group's decor view. Nothing plays when the style defines none
     * (resource id 0) or the resource cannot be loaded.
     */
    private void animateTransition(final int animAttributeId) {
        TypedValue animations = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.windowAnimationStyle, animations, true);
        TypedArray animationArray = obtainStyledAttributes(animations.resourceId, new int[] {animAttributeId});
        int animResId = animationArray.getResourceId(0, 0);
        animationArray.recycle();
        if(animResId != 0){
            try {
                Animation anim = AnimationUtils.loadAnimation(this, animResId);
                getWindow().getDecorView().startAnimation(anim);

            }catch(Resources.NotFoundException rnfe){
            }
        }
    }

}
