/*
 * Lets the user type a new phone number and save it to the account through a background task. When
 * the server accepts it, the number is copied into the shared current user and the screen switches
 * back to ActivityMyInfo inside the parent TabGroupActivity, with extras asking that screen to
 * refresh its phone field. If the check or the save fails, the error text is shown as a toast and
 * the screen stays open. Back, in any form, returns to ActivityMyInfo unless the parent reports
 * that this activity is still animating.
 */
package com.daldavel.hub.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.internal.HubException;
import com.daldavel.hub.internal.UIAssistance;
import com.daldavel.hub.rosemary.RosemaryWSAccount;
import com.daldavel.hub.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityAccountEditPhone extends HubActivity {
	
	TextView editText_phone;
	/**
	 * Holds the last save task started, so clickBtnSave can see whether one is still running.
	 */
	AsyncTaskForAccountEdit asyncTaskForAccountEdit = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(Resource.R("R.layout.hub_activity_account_edit_phone"));

		// The returned user is not kept here; doInBackground fetches it again when saving.
		CSHubInternal.getInstance().getCurrentUser();
		
		editText_phone = (TextView) findViewById(Resource.R("R.id.editText_phone"));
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
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle saveInstanceState) {
		super.onRestoreInstanceState(saveInstanceState);
	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Only Back is handled here; other keys go on to the system.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event); 
	}

	@Override
	public void onBackPressed() {
		TabGroupActivity parentActivity = null;
		// getParent() must be a TabGroupActivity or this cast throws; nothing happens while the
		// parent reports this activity as animating.
		if (!((TabGroupActivity)getParent()).isActivityAnimation(this) ) {
			
            // Hides the soft keyboard before switching screens so it does not stay open over the
            // next one.
            InputMethodManager mgr = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            
			parentActivity = ((TabGroupActivity)getParent());
			Intent intent = new Intent(getParent(), ActivityMyInfo.class);
			// FLAG_ACTIVITY_SINGLE_TOP asks that an instance already on top get this intent
			// instead of a new one being created.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			parentActivity.startChildActivity(ActivityMyInfo.class.getSimpleName(), intent);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	@Override
	public void clickNavigationBack(View view) {
		onBackPressed();
	}
	
	@Override
	void handleActivityResult(int requestCode, int resultCode, Intent intent) {}

	
	public void clickBtnSave(View targetView) {
		// A second tap while a save is RUNNING is ignored; a finished or never-started task lets a
		// new one begin.
		if (asyncTaskForAccountEdit == null || !(asyncTaskForAccountEdit.getStatus().equals(AsyncTask.Status.RUNNING))) {
			String phone = editText_phone.getText().toString();

			// A new task is built every time because an AsyncTask can execute only once.
			asyncTaskForAccountEdit = new AsyncTaskForAccountEdit(targetView);
			asyncTaskForAccountEdit.execute(phone);
		}
	}
	

	/**
	 * Takes the phone number and returns either "100" for success or an error message for the
	 * toast.
	 */
	public class AsyncTaskForAccountEdit extends AsyncTask<String, Integer, String> {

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
			
			// The dialog is shown on the parent activity and is not cancelable, so it stays until
			// onPostExecute dismisses it.
			UIAssistance.showProgressDialog( 
	 		ProgressDialog.show(ActivityAccountEditPhone.this.getParent(), "", ActivityAccountEditPhone.this.getResources().getString(Resource.R("R.string.HUB_NETWORK_LOADING")), true, false, null));
		}

		@Override
		protected String doInBackground(String... params) {
			
			String result = new String();
			try {
				// The number is checked locally first; any code other than "00000" throws, so no
				// request is sent.
				String errorcode = HubException.getErrorCodeWithPhonenumber(params[0]);
				if (!errorcode.equals("00000")) {
					throw new HubException(errorcode);			
				}

				RosemaryWSAccount rosemaryWSAccount = new RosemaryWSAccount();
				CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
				final HashMap<String, String> returnData = rosemaryWSAccount.setAccountInfoModify(currentUser, "7", 
														params[0], "NOT");
				
				// The result is the "result" value, or else "errorcode : errormsg"; for example
				// {errorcode "E1", errormsg "bad"} gives "E1 : bad". With neither key present it
				// stays an empty string.
				if (returnData.containsKey("result"))  {
					result = returnData.get("result");
				} else if (returnData.containsKey("errorcode") && returnData.containsKey("errormsg")) {
					result = returnData.get("errorcode") + " : " + returnData.get("errormsg");
				}
				
				if (result.equals("100")) {
					// Only "100" counts as success; writing into the shared CurrentUser lets other
					// screens see the new number without a reload.
					currentUser.phonenumber = params[0];
				} else {
					if (returnData.containsKey("resultmsg")) {
						// resultmsg is split on "|" and its second token becomes the message, so
						// "X|Taken" gives "Taken"; it needs at least two tokens.
						ArrayList<String> arrResultMsg = Util.stringToArrayListByToken(returnData.get("resultmsg"), "|");
						throw new HubException("99999", arrResultMsg.get(1));
					} else {
						throw new HubException(result);
					}
				}
				
			} catch (HubException e) {
				// Every HubException path ends here, so the result becomes that exception's
				// message.
				result = e.getErrorMessage();
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			UIAssistance.dismissProgressDialog();

			// Any result other than "100" is treated as error text.
			if (result.equals("100")) {
				
				InputMethodManager mgr = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
	            mgr.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), 0);
	            
				TabGroupActivity parentActivity = ((TabGroupActivity)ActivityAccountEditPhone.this.getParent());
				Intent intent = new Intent(ActivityAccountEditPhone.this.getParent(), ActivityMyInfo.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("refresh", true);
				intent.putExtra("target", "phone");
				parentActivity.startChildActivity(ActivityMyInfo.class.getSimpleName(), intent);
			}
			else {
				UIAssistance.showToast(ActivityAccountEditPhone.this.getParent(), result);
			}
			// Runs on both paths, so the button is enabled again whatever the outcome.
			targetView.setEnabled(true);
		}
	}
}
