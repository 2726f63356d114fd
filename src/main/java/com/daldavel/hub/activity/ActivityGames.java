/*
 * Shows a games screen with an auto-rolling gallery on top and a cost-filtered list below, both
 * filled from one shared GamesListData. onCreate wires the filter buttons, gallery and list, then
 * starts AsyncDataOnline, which asks the web service for the game data, stamps it with the current
 * GMT time and saves it. If the service answers null, offline, timeout or unknownhost, that task
 * cancels itself and starts AsyncDataOffline, which loads the saved copy instead. Whichever task
 * finishes uncancelled calls updateMoreGamesView on the UI thread to copy gamesListData into both
 * adapters. onResume and onPause start and stop the gallery's rolling handler, and onDestroy
 * releases data, views and any unfinished task.
 */
package com.daldavel.hub.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.internal.UIAssistance;
import com.daldavel.hub.rosemary.RosemaryDataTypeGameItem;
import com.daldavel.hub.rosemary.RosemarySharedData;
import com.daldavel.hub.rosemary.RosemaryWSMoregames;
import com.daldavel.hub.util.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class ActivityGames extends HubActivity {
	/**
	 * Delay handed to the gallery's rolling handler on resume; the arrow buttons use 10000
	 * instead, so a manual slide holds longer before rolling continues.
	 */
	public static final int rollingDuration = 3000;

	private MoreGamesGallery moreGameGallery = null;

	private MoreGamesGalleryAdapter moreGamesGalleryAdapter = null;

	private ListView moreGamesListView = null;

	private MoreGamesListViewAdapter moreGamesListViewAdapter = null;

	/**
	 * Written by the background thread of whichever load task runs and read on the UI thread
	 * afterwards; null before a load finishes and after onDestroy.
	 */
	private GamesListData gamesListData = null;

	/**
	 * Replaced with a new task on each reload; onDestroy cancels it if it has not finished.
	 */
	private AsyncDataOnline asyncDataOnline = null;

	private AsyncDataOffline asyncDataOffline = null;

	private RadioGroup segment_costType = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(Resource.R("R.layout.hub_activity_games"));

		segment_costType = (RadioGroup) findViewById(Resource.R("R.id.segment_costType"));
		// The listener reads moreGamesListViewAdapter, which is only assigned further down in
		// onCreate, so no checked change may reach it before then.
		segment_costType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 0 = all, 1 = paid, 2 = free
				if (checkedId == Resource.R("R.id.button_All")) {
					moreGamesListViewAdapter.typeFilter = moreGamesListViewAdapter.TYPEALL;
				} else if (checkedId == Resource.R("R.id.button_Paid")) {
					moreGamesListViewAdapter.typeFilter = moreGamesListViewAdapter.TYPEPAID;
				} else if (checkedId == Resource.R("R.id.button_Free")) {
					moreGamesListViewAdapter.typeFilter = moreGamesListViewAdapter.TYPEFREE;
				}
				// Replays the per-row fade and slide set up in changeAnimation, so the rows
				// animate in again under the new filter.
				moreGamesListView.startLayoutAnimation();
				moreGamesListViewAdapter.notifyDataSetChanged();
				moreGamesListView.requestLayout();
			}
		});

		moreGamesListView = (ListView) this.findViewById(Resource.R("R.id.game_list_view"));
		// Must follow the findViewById above, because changeAnimation installs the layout
		// animation and its listener on moreGamesListView.
		this.changeAnimation();

		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View hub_header_games = inflater.inflate(Resource.R("R.layout.hub_header_games"), null);
		// Added before setAdapter; the header takes position 0, so every game row sits one higher
		// than its index in the filtered list.
		moreGamesListView.addHeaderView(hub_header_games);

		// Init Gallery
		moreGameGallery = (MoreGamesGallery) this.findViewById(Resource.R("R.id.gallery"));
		moreGameGallery.alignGallery();
		moreGameGallery.setAnimationDuration(1000);
		moreGamesGalleryAdapter = new MoreGamesGalleryAdapter(this);
		moreGameGallery.setAdapter(moreGamesGalleryAdapter);
		moreGameGallery.setCallbackDuringFling(false);
		moreGameGallery.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Example with 5 gallery items: selecting position 2 jumps to 502, and selecting
				// 450 (5 * 90) jumps back to 0. With 0 items every position takes the second
				// branch and is selected again unchanged.
				final int photoNumber = moreGamesGalleryAdapter.listData.size();
				try {
					// Records the raw position before any jump, so the gallery sees the index that
					// was actually selected.
					moreGameGallery.indexOfLeftImage = position;
					// keep the selection away from both ends so the gallery appears to loop
					if (position < photoNumber) {
						moreGameGallery.setSelection(photoNumber * 100 + position, true);
					} else if (position >= photoNumber * 90) {
						moreGameGallery.setSelection(position - photoNumber * 90, true);
					}
				} catch (ArrayIndexOutOfBoundsException e) {
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Init ListView
		moreGamesListViewAdapter = new MoreGamesListViewAdapter(this);

		moreGamesListView.setFocusable(false);
		moreGamesListView.setAdapter(moreGamesListViewAdapter);
		moreGamesListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		moreGamesListView.setSelected(true);

		moreGamesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The header row at position 0 is no game.
				if (position == 0) {
					return;
				}

				// The filter list maps a row to an index in listData. Example with the Paid filter
				// and listTypePaid = [1, 4]: position 2 reads listTypePaid[1] = 4, so listData[4]
				// is opened.
				int selectedCell;
				if (moreGamesListViewAdapter.typeFilter == moreGamesListViewAdapter.TYPEPAID) {
					selectedCell = moreGamesListViewAdapter.listTypePaid.get(position - 1);
				} else if (moreGamesListViewAdapter.typeFilter == moreGamesListViewAdapter.TYPEFREE) {
					selectedCell = moreGamesListViewAdapter.listTypeFree.get(position - 1);
				} else {
					selectedCell = moreGamesListViewAdapter.listTypeAll.get(position - 1);
				}

				MoreGamesListViewItemData itemData = moreGamesListViewAdapter.listData.get(selectedCell);
				String gameindex = itemData.gameIndex;
				startWebViewWithGameIndex(gameindex);
			}
		});

		// Starts the load chain; updateMoreGamesView runs only once a task finishes without being
		// cancelled.
		asyncDataOnline = new AsyncDataOnline();
		asyncDataOnline.execute();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts automatic rolling after the rollingDuration delay; onPause cancels it so the
		// gallery does not advance while the activity is hidden.
		moreGameGallery.rollingHandler.sleep(rollingDuration);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Removes what the sleep calls queued, which stops the automatic rolling until the next
		// onResume.
		moreGameGallery.rollingHandler.removeMessages(0);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		CSHubInternal.log("mj", new StringBuilder(getClass().getSimpleName()).append(" / ").append("destory").toString());
		// gamesListData is still null if no load finished, so the clear calls throw and the
		// exception is ignored; the finally drops the reference in every case.
		try {
			gamesListData.cellList.clear();
			gamesListData.galleryList.clear();
			gamesListData.listdata.clear();
			gamesListData.lastupdatedate = null;
		} catch (Exception e) {
		} finally {
			gamesListData = null;
		}
		// Adapters and listeners are detached before the adapters are destroyed, so the widgets no
		// longer reach data being released.
		if (moreGameGallery != null) {
			moreGameGallery.setAdapter(null);
			moreGameGallery.setOnItemClickListener(null);
		}
		if (moreGamesListView != null) {
			moreGamesListView.setAdapter(null);
			moreGamesListView.setOnItemClickListener(null);
			moreGamesListView.setLayoutAnimation(null);
		}
		moreGameGallery = null;
		moreGamesListView = null;
		if (moreGamesGalleryAdapter != null)
			moreGamesGalleryAdapter.destory();
		if (moreGamesListViewAdapter != null)
			moreGamesListViewAdapter.destory();
		moreGamesGalleryAdapter = null;
		moreGamesListViewAdapter = null;

		// cancel(true) interrupts a running background step and keeps onPostExecute from running,
		// so no view update reaches the released views.
		if (asyncDataOnline != null && asyncDataOnline.getStatus() != AsyncTask.Status.FINISHED) {
			asyncDataOnline.cancel(true);
		}
		if (asyncDataOffline != null && asyncDataOffline.getStatus() != AsyncTask.Status.FINISHED) {
			asyncDataOffline.cancel(true);
		}
		asyncDataOnline = null;
		asyncDataOffline = null;
		segment_costType = null;

		// Runs last, after the adapters are detached and the tasks cancelled.
		Util.recursiveRecycle(this.getWindow().getDecorView());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here; other keys go on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The cast requires the grandparent activity to be a TabController; closing the hub replaces
	 * the default finish of this activity.
	 */
	@Override
	public void onBackPressed() {
		((TabController) getParent().getParent()).closeHub();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Configuration changes arrive on the UI thread, so the runnable runs at once and realigns
		// the gallery for the new screen size.
		this.runOnUiThread(new Runnable() {

			public void run() {
				moreGameGallery.alignGallery();
			}
		});
	}

	public void clickArrowLeft(View targetView) {
		moreGameGallery.slideLeft();

		// Pushes automatic rolling back to 10000 after a manual slide, longer than the usual
		// rollingDuration.
		moreGameGallery.rollingHandler.sleep(10000);

	}

	public void clickArrowRight(View targetView) {
		moreGameGallery.slideRight();

		moreGameGallery.rollingHandler.sleep(10000);

	}

	void handleActivityResult(int requestCode, int resultCode, Intent intent) {
	}

	public void clickClearData(View v) {
		clearGamesListData();
	}

	public boolean clearGamesListData() {

		// The leading slash still resolves to a moreGames folder inside the app's files directory.
		// This method always returns true, whatever the delete does.
		File moreGamesDir = new File(getFilesDir(), "/moreGames");
		Util.deleteFolder(moreGamesDir);

		return true;
	}

	public void clickReloadData(View v) {
		reloadGamesListData();
	}

	public boolean reloadGamesListData() {

		// Deleting the saved copy means a failed online request is followed by an offline load
		// that finds nothing, which shows the offline toast.
		clearGamesListData();
		// The cache files are deleted and the adapters emptied, then the list is loaded again.
		moreGamesGalleryAdapter.listData.clear();

		moreGamesListViewAdapter.listTypeAll.clear();
		moreGamesListViewAdapter.listTypePaid.clear();
		moreGamesListViewAdapter.listTypeFree.clear();
		moreGamesListViewAdapter.listData.clear();

		moreGamesGalleryAdapter.notifyDataSetChanged();
		moreGamesListViewAdapter.notifyDataSetChanged();

		// A new task is needed because an AsyncTask can execute only once.
		asyncDataOnline = new AsyncDataOnline();
		asyncDataOnline.execute();
		return true;
	}

	public class AsyncDataOnline extends AsyncTask<String, Integer, String[]> {
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is shown on the parent activity and can be cancelled by the user, which
			// only dismisses it; the load goes on.
			UIAssistance.showProgressDialog(ProgressDialog.show(ActivityGames.this.getParent(), "", getString(Resource.R("R.string.HUB_NETWORK_LOADING")), true, true, new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					UIAssistance.dismissProgressDialog();
				}
			}));
		}

		@Override
		protected String[] doInBackground(String... params) {

			RosemaryWSMoregames rosemaryWSMoregames = new RosemaryWSMoregames();
			HashMap<String, Object> returnData = rosemaryWSMoregames.getFeaturedInfoWithAppID(RosemarySharedData.getRosemarySharedData().appid, "NOT");

			String result = (String) returnData.get("result");
			// Any other non-null result counts as success and is read as game data.
			if (result == null || result.equals("offline") || result.equals("timeout") || result.equals("unknownhost")) {
				CSHubInternal.log("mj", "setting up offline");
				// Cancelling keeps this task's onPostExecute from running, and its onCancelled
				// leaves the progress dialog up; the offline task dismisses it when it ends or is
				// cancelled.
				this.cancel(true);
				asyncDataOffline = new AsyncDataOffline();
				asyncDataOffline.execute();
			} else {

				ArrayList<RosemaryDataTypeGameItem> listdata = (ArrayList<RosemaryDataTypeGameItem>) returnData.get("games");
				ArrayList<String> largelist = (ArrayList<String>) returnData.get("largelist");
				ArrayList<String> smalllist = (ArrayList<String>) returnData.get("smalllist");
				ArrayList<String> gamelist = (ArrayList<String>) returnData.get("gamelist");

				// The three lists go in as smalllist, gamelist and listdata, in that order of
				// arguments; largelist is read but not passed.
				gamesListData = new GamesListData(smalllist, gamelist, listdata);
				// The timestamp uses the yyyy-MM-dd HH:mm:ss pattern in GMT and is saved with the
				// data, so a later offline load gets the same record.
				SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				timestampFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
				gamesListData.lastupdatedate = new String(timestampFormat.format(new Date()));
				gamesListData.save(getApplicationContext());
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			UIAssistance.dismissProgressDialog();

			// Swallowing NullPointerException covers a task that ends after the views or data were
			// already released.
			if (!this.isCancelled())
				try {
					updateMoreGamesView();

				} catch (NullPointerException e) {
				}
		}
	}

	public class AsyncDataOffline extends AsyncTask<String, Integer, String[]> {
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A failed load cancels this task, so onPostExecute does not run to dismiss the dialog.
			UIAssistance.dismissProgressDialog();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(String... params) {
			// An empty GamesListData is built first and then filled by load from the saved copy.
			gamesListData = new GamesListData(null, null, null);

			try {
				// An exception from load is ignored; the task then goes on to onPostExecute and
				// updates the views with whatever gamesListData holds.
				boolean loadSuccess = gamesListData.load(ActivityGames.this.getApplicationContext());
				if (!loadSuccess) {
					runOnUiThread(new Runnable() {
						public void run() {
							UIAssistance.showToast(getApplication(), getString(Resource.R("R.string.HUB_ERRORMSG_NETWORK_OFFLINE")));
						}
					});
					clearGamesListData();
					// Cancelling skips onPostExecute, so the views are not filled with empty data.
					this.cancel(true);
				}
			} catch (Exception e) {
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			UIAssistance.dismissProgressDialog();
			if (!this.isCancelled())
				try {
					updateMoreGamesView();
				} catch (NullPointerException e) {
				}
		}
	}

	/**
	 * The game index must match an item in gamesListData, and its linkmobile must be a URI some
	 * app can open with ACTION_VIEW.
	 */
	public void startWebViewWithGameIndex(String gameindex) {
		RosemaryDataTypeGameItem rosemaryDataTypeGameItem = gamesListData.getRosemaryDataTypeGameItemWithGameIndex(gameindex);
		Intent iWeb = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse(rosemaryDataTypeGameItem.linkmobile);
		iWeb.setData(uri);
		startActivity(iWeb);
	}

	public void changeAnimation() {

		// The set passes its accelerating interpolator to both children; its fill settings and
		// listener add nothing the children do not already do.
		AnimationSet set = new AnimationSet(true);
		set.setInterpolator(new AccelerateInterpolator());
		set.setFillEnabled(true);
		set.setFillBefore(true);
		set.setFillAfter(false);
		set.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
				if (moreGamesListView.getChildAt(0).getAnimation() != null) {
					if (!moreGamesListView.getChildAt(0).getAnimation().equals(animation))
						;
				}
			}

			public void onAnimationRepeat(Animation animation) {
				if (moreGamesListView.getChildAt(0).getAnimation() != null) {
					if (!moreGamesListView.getChildAt(0).getAnimation().equals(animation))
						;
				}
			}

			public void onAnimationEnd(Animation animation) {
				if (moreGamesListView.getChildAt(0).getAnimation() != null) {
					if (!moreGamesListView.getChildAt(0).getAnimation().equals(animation))
						;
				}
			}
		});

		Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		{
			alphaAnimation.setDuration(300);
			alphaAnimation.setFillEnabled(true);
			alphaAnimation.setFillBefore(true);
			alphaAnimation.setFillAfter(true);
			alphaAnimation.setInterpolator(new AccelerateInterpolator());
			set.addAnimation(alphaAnimation);
		}

		// The Y offset of -1.0 relative to itself starts each row one row-height above its place,
		// so rows slide down while fading in.
		Animation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		{
			translateAnimation.setDuration(150);
			translateAnimation.setFillEnabled(true);
			translateAnimation.setFillBefore(true);
			translateAnimation.setFillAfter(true);
			translateAnimation.setInterpolator(new AccelerateInterpolator());
			set.addAnimation(translateAnimation);
		}
		// Each row starts 0.2 of the animation's duration after the row before it, in normal
		// top-to-bottom order.
		LayoutAnimationController controller = new LayoutAnimationController(set, 0.2f);
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		// At the start the first visible child, the header when the list is at the top, has its
		// animation cleared so it does not run with the rows.
		moreGamesListView.setLayoutAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				if (moreGamesListView.getChildAt(0).getAnimation() != null) {
					moreGamesListView.getChildAt(0).clearAnimation();
				}
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
			}
		});
		moreGamesListView.setLayoutAnimation(controller);
	}

	public void updateMoreGamesView() {

		// Gallery
		ArrayList<String> cachedfilesWanted = new ArrayList<String>();
		int i = 0;
		// Each listData entry gets the index of its galleryList entry. Reading listData at i
		// assumes the adapter list started empty, as reloadGamesListData leaves it.
		for (i = 0; gamesListData.galleryList.size() > 0 && i < gamesListData.galleryList.size(); i++) {

			String gameIndex = gamesListData.galleryList.get(i);
			RosemaryDataTypeGameItem rosemaryDataTypeGameItem = gamesListData.getRosemaryDataTypeGameItemWithGameIndex(gameIndex);

			// An index with no matching game is dropped from galleryList itself, so gamesListData
			// is also pruned.
			if (rosemaryDataTypeGameItem == null) {
				// The next entry moves into place i, so i is read again.
				gamesListData.galleryList.remove(i--);
			} else {
				MoreGamesListViewItemData tempGalleryItemData = new MoreGamesListViewItemData();
				tempGalleryItemData.gameIndex = gameIndex;
				tempGalleryItemData.icon = new BitmapDrawable((Bitmap) null);
				tempGalleryItemData.iconimageurl = rosemaryDataTypeGameItem.smallimageurl;
				tempGalleryItemData.linkmobile = rosemaryDataTypeGameItem.linkmobile;
				moreGamesGalleryAdapter.listData.add(tempGalleryItemData);

				final String filename = String.valueOf(moreGamesGalleryAdapter.listData.get(i).iconimageurl.hashCode());

				cachedfilesWanted.add(filename);

			}
		}
		// Called from onPostExecute on the UI thread, this runs at once: the gallery is redrawn
		// and fades in over 800.
		runOnUiThread(new Runnable() {
			public void run() {

				moreGamesGalleryAdapter.notifyDataSetChanged();

				Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
				{
					alphaAnimation.setDuration(800);
					alphaAnimation.setFillEnabled(true);
					alphaAnimation.setFillBefore(true);
					alphaAnimation.setFillAfter(true);
					alphaAnimation.setInterpolator(new AccelerateInterpolator());
					moreGameGallery.startAnimation(alphaAnimation);
				}

			}
		});

		// ListView
		for (i = 0; gamesListData.cellList.size() > 0 && i < gamesListData.cellList.size(); i++) {

			// Example: with cellList [a, x, b] and no game for x, a becomes listData[0], x is
			// removed, and b is read at i = 1 and becomes listData[1].
			String gameIndex = gamesListData.cellList.get(i);
			RosemaryDataTypeGameItem rosemaryDataTypeGameItem = gamesListData.getRosemaryDataTypeGameItemWithGameIndex(gameIndex);

			if (rosemaryDataTypeGameItem == null) {
				gamesListData.cellList.remove(i--);
			} else {
				MoreGamesListViewItemData listItemData = new MoreGamesListViewItemData();
				listItemData.iconimageurl = rosemaryDataTypeGameItem.iconimageurl;
				listItemData.icon = new BitmapDrawable((Bitmap) null);
				listItemData.gameIndex = rosemaryDataTypeGameItem.gameindex;
				listItemData.name = rosemaryDataTypeGameItem.gamename;
				listItemData.publisher = rosemaryDataTypeGameItem.publisher;
				moreGamesListViewAdapter.listData.add(listItemData);

				if (rosemaryDataTypeGameItem.allgame != null && rosemaryDataTypeGameItem.allgame.equals("1")) {
					// A removed entry leaves cellList and the next is read at the same i, so i
					// is also the item's index in listData, which only receives kept entries.
					moreGamesListViewAdapter.listTypeAll.add(i);
				}
				// Paid "1" goes to the paid list and any other value, null included, goes to free,
				// so paid and free together cover every kept row. The All filter holds only rows
				// whose allgame is "1".
				if (rosemaryDataTypeGameItem.paid != null && rosemaryDataTypeGameItem.paid.equals("1")) {
					moreGamesListViewAdapter.listTypePaid.add(i);
				} else {
					moreGamesListViewAdapter.listTypeFree.add(i);
				}

				final String filename = String.valueOf(moreGamesListViewAdapter.listData.get(i).iconimageurl.hashCode());
				cachedfilesWanted.add(filename);
			}
		}
		// Redraws the list once all three filter lists and listData are filled.
		runOnUiThread(new Runnable() {

			public void run() {

				moreGamesListViewAdapter.notifyDataSetChanged();
			}
		});

	}

}
