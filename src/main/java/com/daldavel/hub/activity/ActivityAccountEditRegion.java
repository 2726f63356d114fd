/*
 * Lets the user pick a country for their account and saves it. Tapping the region field opens a
 * dialog listing country names with flags, and a pick is held in countryCode and countryName until
 * saved. Saving sends countryCode through a background task to the account service. On success the
 * task updates the current user's country and flag and returns to ActivityMyInfo with a refresh
 * request; otherwise it shows the error text as a toast. The activity runs inside a
 * TabGroupActivity, so dialogs, progress and navigation go through getParent().
 */
package com.daldavel.hub.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldavel.hub.api.resource.CountryFlag;
import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.internal.HubException;
import com.daldavel.hub.internal.UIAssistance;
import com.daldavel.hub.rosemary.RosemaryWSAccount;
import com.daldavel.hub.util.Util;

import java.util.Arrays;
import java.util.HashMap;

public class ActivityAccountEditRegion extends HubActivity {
	/**
	 * The last save task started. clickBtnSave checks it so a second save cannot start while one
	 * is still RUNNING.
	 */
	AsyncTaskForAccountEdit			asyncTaskForAccountEdit = null;
	
	private CountryFlagAdapter		countryFlagAdapter=null;
	private Handler				mHandler;
	/**
	 * The pending selection. It is seeded from the current user in onCreate and replaced by a
	 * dialog pick, and only countryCode is sent when saving.
	 */
	private String 		countryCode = "";
	private String		countryName = "";
	
	TextView 	editText_region = null;
	ImageView 	nationImage = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(Resource.R("R.layout.hub_activity_account_edit_region"));
		
		CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
		
		editText_region	= (TextView)findViewById(Resource.R("R.id.editText_region"));
		nationImage		= (ImageView)findViewById(Resource.R("R.id.nationImage"));
		
		countryCode		= currentUser.countryCode;
		countryName		= currentUser.countryName;

		nationImage.setImageDrawable(new BitmapDrawable(currentUser.bmp_flag));
		editText_region.setText(currentUser.countryName);
		// The adapter lists country names sorted by name, so a dialog position is an index into
		// that sorted order, not into the flag table.
		countryFlagAdapter = new CountryFlagAdapter(this,Resource.R("R.layout.hub_item_country_flag"),
				                                    					Arrays.asList(CountryFlag.getInstance().getArrayCountryname_SortedByCountryname()));
	
		
		
		// Gets message 0, which the country dialog posts when it is dismissed, and frees the
		// adapter's flag images then.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what) {
				case 0:
				{
					// country dialog dismissed: release the flag images
					countryFlagAdapter.recycle();
				}
				break;
				}
			}
		};
		
	}
	
    @Override
	protected void onStart() {
        super.onStart();
    }
	
	@Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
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
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	// Save UI state changes to the savedInstanceState.
    	// This bundle will be passed to onCreate if the process is
    	// killed and restarted.
    	super.onSaveInstanceState(outState);
    }
    @Override
    protected void onRestoreInstanceState(Bundle saveInstanceState) {
    	// Restore UI state from the savedInstanceState.
    	// This bundle has also been passed to onCreate.
    	super.onRestoreInstanceState(saveInstanceState);
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
        	case KeyEvent.KEYCODE_BACK:
        		onBackPressed();
        		return true;
        }
        return super.onKeyDown(keyCode, event);
	}
    
    @Override
	public void onBackPressed() {
    	{// back key press is permitted
    		// While the parent is still animating this activity, the back press is ignored.
    		if(((TabGroupActivity)getParent()).isActivityAnimation(this) == false) {
	    		// Hide Keyboard
		        InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		        mgr.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

	    		TabGroupActivity parentActivity = (TabGroupActivity)(getParent());
				Intent intent = new Intent(getParent(), ActivityMyInfo.class);
				// ActivityMyInfo is reopened with SINGLE_TOP and no extras, so it is not asked to
				// refresh when the user leaves without saving.
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				parentActivity.startChildActivity(ActivityMyInfo.class.getSimpleName(), intent);
    		}
    	}
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    }
    
    @Override
	void handleActivityResult(int requestCode, int resultCode, Intent data) {
	}
    
    @Override
    public void clickNavigationBack(View targetView) {    	
    	onBackPressed();
    }

	
	public void clickBtnSave(View targetView) {
		
    	// A new task is created each time because an AsyncTask can be executed only once.
    	if (asyncTaskForAccountEdit == null || !asyncTaskForAccountEdit.getStatus().equals(AsyncTask.Status.RUNNING)) 
    	{
    		asyncTaskForAccountEdit = new AsyncTaskForAccountEdit(targetView);
    		// The pending code becomes params[0] in doInBackground.
    		asyncTaskForAccountEdit.execute(countryCode);
    	}	
    			
	}
	
	public void clickEditRegion(final View targetView) 
	{
		// The view is disabled only while the dialog is built. show() does not block, so it is
		// enabled again right after the dialog appears.
		targetView.setEnabled(false);
		
		    
		// The dialog's owner is the parent activity because this one is a child inside a tab
		// group.
		AlertDialog alert = new AlertDialog.Builder(getParent())
	                                            .setTitle("Country")
	                                            .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														
													}
												})
					                            .setAdapter(countryFlagAdapter, new DialogInterface.OnClickListener() {
						                            @Override
						                            public void onClick(DialogInterface dialog, int which) {
						                            	// which is a position in the name-sorted list. For
						                            	// example, which = 3 looks up entry 3 of the
						                            	// sorted-to-flag table, and that flag index then
						                            	// picks the two-letter code.
						                            	int index = CountryFlag.getInstance().getArraySortedByCountrynameToFlagIndex()[which];
						                            	countryCode = CountryFlag.getInstance().getArrayCountry2code_SortedByFlagIndex()[index];
						                            	// The flag image is fetched by the sorted position
						                            	// itself, while the name is rebuilt from the code.
						                            	Drawable countryImage = CountryFlag.getInstance().getRegionFlag(which);
						                            	countryName = CountryFlag.getInstance().getCountryNameWithCountry2Code(countryCode);
						                            	nationImage.setImageDrawable(countryImage);
						                            	editText_region.setText(countryName);
						                            }
					                            })
					                            .show();
		
		
    	// Every kind of dismissal (a pick, Cancel or back) posts this message, so the flag images
    	// are freed once per dialog.
    	Message msg = Message.obtain(mHandler, 0);
    	alert.setDismissMessage(msg);
    	
    	
    	// Scrolls the list to the currently selected country so the user starts at their own
    	// entry.
    	int selectedCountry = CountryFlag.getInstance().getIndexByCountryname(countryName);
    	alert.getListView().setSelection(selectedCountry);

		targetView.setEnabled(true);
	}
	
	

	/**
	 * Takes the country code as params[0] and returns "100" on success, or an error text
	 * otherwise.
	 */
	public class AsyncTaskForAccountEdit extends AsyncTask<String, Integer, String> 
	{
		View targetView = null;
		
		public AsyncTaskForAccountEdit(View targetView) {
			this.targetView = targetView;
		}
 		
 		@Override
 		protected void onCancelled() {
 			super.onCancelled();
 			
 			targetView.setEnabled(true);
 		}
 		
 		@Override
 		protected void onPreExecute() {
 			super.onPreExecute();
 			
 			// The progress dialog cannot be cancelled, so the user waits until onPostExecute
 			// dismisses it.
 			UIAssistance.showProgressDialog(ProgressDialog.show(getParent(), "", 
 					getResources().getString(Resource.R("R.string.HUB_NETWORK_LOADING")), 
 					true, false, null));
 		}
 		
 		@Override
 		protected String doInBackground(String... params) {
 			// If the response has neither result nor both errorcode and errormsg, result stays
 			// empty and is treated as a failure below.
 			String result = new String();
 			try {
 				// Update AccountInfo
 	 			RosemaryWSAccount rosemaryWSAccount = new RosemaryWSAccount();
 	 			CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
 	 			HashMap<String, String> returnData = 
 						rosemaryWSAccount.setAccountInfoModify(currentUser, "5",params[0],"NOT");
 				
 				// A result key takes priority. Otherwise the text becomes "errorcode : errormsg",
 				// which is never "100".
 				if (returnData.containsKey("result"))
 					result = returnData.get("result");
 				else if (returnData.containsKey("errorcode") && returnData.containsKey("errormsg"))
 					result = returnData.get("errorcode") +" : "+ returnData.get("errormsg");
 				
 				// Any value other than "100" is a failure. When resultmsg is present, its second
 				// "|"-separated token becomes the message, with code "99999".
 				if(result.equals("100") == false) {
 					// failed!
 					if(returnData.containsKey("resultmsg"))
 						throw new HubException("99999", Util.stringToArrayListByToken(returnData.get("resultmsg"),"|").get(1));
 					else
 						throw new HubException(result);
 				}
 					  			
 				// The cached user is changed only after the server accepts the change. The name,
 				// code and flag are updated here on the worker thread.
 				currentUser.countryCode = params[0];
 				currentUser.countryName = CountryFlag.getInstance().getCountryNameWithCountry2Code(countryCode);
	 			Drawable flag = CountryFlag.getInstance().getDrawableWithCountry2Code(params[0]);
				Bitmap flagBitmap = ((BitmapDrawable) flag).getBitmap();
	 			currentUser.bmp_flag = flagBitmap;
				
 			} catch(HubException ex) {
 				// The exception's message becomes the result, so onPostExecute shows it as a
 				// toast.
 				result = ex.getErrorMessage();
 			}
 			
 			return result;
 		}
 			
 		@Override
 		protected void onProgressUpdate(Integer... progress) {
 			super.onProgressUpdate(progress);
 		}

 		@Override
 		protected void onPostExecute(String result) {
 			super.onPostExecute(result);
 			
 			UIAssistance.dismissProgressDialog();
 			
 			// "100" is the only success value, matching the check in doInBackground.
 			if (result.equals("100")) {
 				// Success
 				// Hide Keyboard
 		        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
 		        imm.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), 0);
 		        
 				TabGroupActivity parentActivity = (TabGroupActivity)(getParent());
 				Intent intent = new Intent(getParent(), ActivityMyInfo.class);
 				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
 				// These extras ask ActivityMyInfo to refresh its region entry, unlike the plain
 				// return made on back.
 				intent.putExtra("refresh", true);
 				intent.putExtra("target", "region");
 	            parentActivity.startChildActivity(ActivityMyInfo.class.getSimpleName(), intent);
 			} else {
 				UIAssistance.showToast(getParent(),result);
 			}
 			
 			// The save view is enabled again on both success and failure.
 			targetView.setEnabled(true);
 		}
 	}

}
