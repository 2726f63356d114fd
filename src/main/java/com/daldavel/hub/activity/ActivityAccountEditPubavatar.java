/*
 * Shows the public avatars the server offers, one titled grid of images per category, and lets the
 * user pick one as their account avatar. On resume, a worker thread fetches the category list. It
 * then hands each category's views to the UI thread, where they are added to the contents layout
 * and given an adapter that shares this activity's ImageLoader. Tapping an image that has finished
 * loading asks for confirmation, then sends its URL to the server on another worker thread. On
 * success the bitmap and URL are stored on the current user, and the activity finishes with
 * RESULT_OK carrying the URL and the image bytes.
 */
package com.daldavel.hub.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldavel.hub.api.resource.LocalStorage;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.httpclient.ImageLoader;
import com.daldavel.hub.httpclient.ImageLoaderDelegate;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.internal.UIAssistance;
import com.daldavel.hub.rosemary.RosemaryWSAccount;
import com.daldavel.hub.rosemary.RosemaryWSAuth;
import com.daldavel.hub.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ActivityAccountEditPubavatar extends HubActivity {
	
	private LinearLayout contents;
	private ImageLoader imageLoader = null;
	private ArrayList<GridView> gridViewList = new ArrayList<GridView>();
	/**
	 * Pixel height of one grid row, set in onCreate from 93 dp; at a display density of 2.0 this
	 * is 186 px.
	 */
	private int heightOfGridViewRow = 0;
	
	@Override
	  protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Resource.R("R.layout.hub_activity_account_edit_pubavatar"));

		// applyDimension converts dp to pixels for the current display; the cast drops any
		// fraction.
		heightOfGridViewRow = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 93.0f, getResources().getDisplayMetrics());
		
		contents = (LinearLayout)findViewById(Resource.R("R.id.contents"));
		
		// Each grid shows this stub drawable until its image arrives; the delegate rounds the
		// corners of each cached bitmap with a radius of 10.
		imageLoader = new ImageLoader(this, Resource.R("R.drawable.state_games_gameicon_onload"), LocalStorage.IMAGE_CACHE_DIR, new ImageLoaderDelegate() {
			@Override
			public Bitmap onReadyHardCacheImage(Bitmap bitmap, File file) {
				return Util.setRoundedCornerBitmap(bitmap, 10.0f, 0);
			}
			public void onReadyCachePath(File path) {
			}
		});
	}

	  
	@Override
	 protected void onResume() {
	  super.onResume();
	  // The categories are fetched once; a return to the screen keeps the cells it shows.
	  if (contents.getChildCount() > 0) return;
	  
	  Thread thread = new Thread(new Runnable() {
		  @Override
		  public void run() {
			  RosemaryWSAuth rosemaryWSAuth = new RosemaryWSAuth();
			  // The request runs on this worker thread. The map's "keys" entry lists category
			  // names, and each name maps to that category's list of image URLs.
			  HashMap<String, Object> returnObj = rosemaryWSAuth.getPublicAvatarList();
			  
			  if (returnObj.containsKey("keys")) {
				  ArrayList<String> keys = (ArrayList<String>)returnObj.get("keys");
				  
				  for (int i = 0; i < keys.size(); i++) {
					  final String name = keys.get(i);
					  // Views are inflated here off the UI thread but are not touched on screen
					  // until the runnable below adds them.
					  final LinearLayout cell = (LinearLayout)LayoutInflater.from(ActivityAccountEditPubavatar.this.getApplicationContext()).inflate(Resource.R("R.layout.hub_item_pubavatar_cell"), null);
					  final TextView tv_subject = (TextView)cell.findViewById(Resource.R("R.id.subject"));
					  final GridView grid = (GridView)cell.findViewById(Resource.R("R.id.grid"));
					  gridViewList.add(grid);
					  final ArrayList<String> urls = (ArrayList<String>)returnObj.get(name);
					  
					  // Each cell is added to contents on the UI thread.
					  runOnUiThread(new Runnable() {
						  @Override
						  public void run() {
							  tv_subject.setText(name);
							  contents.addView(cell);
							  
							  PubavatarGridViewAdapter adapter = new PubavatarGridViewAdapter(ActivityAccountEditPubavatar.this, imageLoader);
							  adapter.listData = urls;
							  grid.setAdapter(adapter);
							  
							  grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
										CSHubInternal.log("dev", "onItemClick ActivityAccountEditPubavatar");
										// The item is cast to String and used as the URL sent to
										// the server.
										final String url = (String) parent.getItemAtPosition(position);
										ImageView iv = (ImageView) view;
										final Drawable icon = iv.getDrawable();
										Drawable iconOfStub = ActivityAccountEditPubavatar.this.getResources().getDrawable(Resource.R("R.drawable.state_games_gameicon_onload"));
										// Only offer the avatar once its real image has replaced the loading stub
										if (Util.isEqualOfBitmap( ((BitmapDrawable)icon).getBitmap(), ((BitmapDrawable)iconOfStub).getBitmap()) == false) {
											new AlertDialog.Builder(ActivityAccountEditPubavatar.this)
												.setIcon(icon)
			    								.setTitle(getString(Resource.R("R.string.HUB_ACCOUNTEDIT_PUBAVATAR_DIALOG_TITLE")))
			    								.setMessage(getString(Resource.R("R.string.HUB_ACCOUNTEDIT_PUBAVATAR_DIALOG_MESSAGE")))
			    								.setPositiveButton(getString(Resource.R("R.string.HUB_ACCOUNTEDIT_PUBAVATAR_DIALOG_YES")), 
			    										new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog, int which) {
																
																// The bitmap and its bytes are taken when Yes is
																// pressed, before the worker starts, so both hold
																// the image shown at confirmation.
																final Bitmap bitmap = ((BitmapDrawable)icon).getBitmap();
																final byte[] iconByte = Util.getByteArrFromBitmap(bitmap);
																			
																UIAssistance.showProgressDialog( 
														        ProgressDialog.show(ActivityAccountEditPubavatar.this, "", ActivityAccountEditPubavatar.this.getResources().getString(Resource.R("R.string.HUB_NETWORK_LOADING")), true, false, null));
																
																Thread thread = new Thread(new Runnable() {
																	@Override
																	public void run() {
																		HashMap<String, String> returnObj = null;
																		RosemaryWSAccount rosemaryWSAccount = new RosemaryWSAccount();
																		// Runs on a worker thread; the failure toast is
																		// posted to the UI thread.
																		returnObj = rosemaryWSAccount.publicAvatarModify(CSHubInternal.getInstance().getCurrentUser(), url);
																		
																		// Success requires result "100"; anything else,
																		// including a missing key, shows the offline
																		// message.
																		if (returnObj.containsKey("result") && returnObj.get("result").equals("100")) {
																			dialog.dismiss();
																			final Intent intent = new Intent();
																			intent.putExtra("url", url);
																			intent.putExtra("icon", iconByte);
																			// Bitmap.copy gives the current user its own mutable
																			// bitmap, separate from the one the loader displays.
																			CSHubInternal.getInstance().getCurrentUser().bmp_pubavatar = bitmap.copy(bitmap.getConfig(), true);
																			CSHubInternal.getInstance().getCurrentUser().pubavatar = url;
																			// The caller receives RESULT_OK with the "url" and
																			// "icon" extras.
																			ActivityAccountEditPubavatar.this.setResult(RESULT_OK, intent);
																			ActivityAccountEditPubavatar.this.finish();
																		} else {
																			runOnUiThread(new Runnable() {
																				public void run() {
																					UIAssistance.showToast(getApplicationContext(), ActivityAccountEditPubavatar.this.getResources().getString(Resource.R("R.string.HUB_ERRORMSG_NETWORK_OFFLINE")));
																				}
																			});
																		}
																		
																		// Reached on both paths, so the progress dialog is
																		// closed whether or not the change succeeded.
																		UIAssistance.dismissProgressDialog();
																	}
																});
																thread.start();
															}
														})
												     .setNegativeButton(getString(Resource.R("R.string.HUB_ACCOUNTEDIT_PUBAVATAR_DIALOG_NO")), 
												    		 new DialogInterface.OnClickListener() {
																public void onClick(DialogInterface dialog, int which) {
																	dialog.dismiss();
												    		 	}
												    		 })
												     .show();
										}
									}
								});
							  
							  // Five icons per grid row
							  int row = (urls.size() - 1) / 5 + 1;
							  // The row count rounds up: 11 URLs give 10 / 5 + 1 = 3 rows, so the
							  // height is three row heights. An empty list gives -1 / 5 + 1 = 1
							  // row, because integer division truncates toward zero.
							  grid.getLayoutParams().height = heightOfGridViewRow * row;
						  }
					  });
				  }
				  
			  } else {
				  // The activity closes only when both errorcode and errormsg are present.
				  // Otherwise contents stays empty and the next onResume fetches again.
				  if (returnObj.containsKey("errorcode") && returnObj.containsKey("errormsg")) {
					  finish();
				  }
			  }
		  }
	  });
	  thread.start();
	}
	  
	@Override 
	 public boolean onKeyDown(int keyCode, KeyEvent event) { 
	  if (keyCode == KeyEvent.KEYCODE_BACK) {
	   onBackPressed();
	   return true;
	  }
	  return super.onKeyDown(keyCode, event); 
	 }

	@Override
	 public void onBackPressed() {
	  // No result is set here, so the caller gets RESULT_CANCELED.
	  finish();
	 }
	
	@Override
	 public void clickNavigationBack(View targetView) {
	  onBackPressed();
	 }

	@Override
	 void handleActivityResult(int requestCode, int resultCode, Intent intent) {}

	@Override
	 protected void onPause() {
	  super.onPause();
	 }

	@Override
	 protected void onStop() {
	  super.onStop();
	 }
	 
	@Override
	 protected void onDestroy() {
	  // The shared loader is destroyed before the activity itself is torn down.
	  imageLoader.destroy();
	  super.onDestroy();
	 }
}
