/*
 * Changes the account password. The screen reads the current password and the new one twice, and
 * clickBtnSave passes them to an AsyncTask. The task checks both passwords with
 * HubException.getErrorCodeWithPassword and the new pair for equality, then sends the hashed new
 * and old passwords through RosemaryWSAccount. A "100" result returns to ActivityMyInfo in the
 * parent TabGroupActivity with refresh extras for the password. Any other result, including a
 * validation message, is shown as a toast. Unlike the email and gender edits, nothing in the
 * cached user changes after success.
 */
package com.daldavel.hub.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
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

public class ActivityAccountEditPassword extends HubActivity {
	TextView editText_before_password;
	TextView editText_after_password;
	TextView editText_after_password_confirm;
	/**
	 * Holds the last started task, so clickBtnSave can refuse a second save while one runs.
	 */
	AsyncTaskForAccountEdit asyncTaskForAccountEdit = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Resource.R("R.layout.hub_activity_account_edit_password"));
		
		// The returned user is not kept; doInBackground fetches it again before sending.
		CSHubInternal.getInstance().getCurrentUser();
		editText_before_password = (TextView) findViewById(Resource.R("R.id.editText_before_password"));
		editText_after_password = (TextView) findViewById(Resource.R("R.id.editText_after_password"));
		editText_after_password_confirm = (TextView) findViewById(Resource.R("R.id.editText_after_password_confirm"));
		
		// All three fields are masked, including the confirmation.
		editText_before_password.setTransformationMethod(new PasswordTransformationMethod());
		editText_after_password.setTransformationMethod(new PasswordTransformationMethod());
		editText_after_password_confirm.setTransformationMethod(new PasswordTransformationMethod());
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
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed and routed to onBackPressed, the same path clickNavigationBack
			// uses.
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {
		// While the parent reports this activity as animating, the press is ignored.
		if(((TabGroupActivity)getParent()).isActivityAnimation(ActivityAccountEditPassword.this)) {
			return;
		}
		
		// Hides the soft keyboard before leaving this screen.
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		
		TabGroupActivity parentActivity = (TabGroupActivity) getParent();
    	// This intent carries no refresh or target extras, unlike the success path.
    	Intent intent = new Intent(getParent(), ActivityMyInfo.class);	
    	intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	parentActivity.startChildActivity(ActivityMyInfo.class.getSimpleName(), intent);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	@Override
	public void clickNavigationBack(View view) {
		onBackPressed();
	}
	
	public void clickBtnSave(View targetView) {
    	// A fresh task per save is needed because an AsyncTask instance can execute only once. A
    	// running task blocks the tap, while a finished one is replaced.
    	if(asyncTaskForAccountEdit == null || !asyncTaskForAccountEdit.getStatus().equals(AsyncTask.Status.RUNNING)) {
    		String beforePass = editText_before_password.getText().toString();
    		String afterPass = editText_after_password.getText().toString();
    		String afterPassConfirm = editText_after_password_confirm.getText().toString();
    		
    		asyncTaskForAccountEdit = new AsyncTaskForAccountEdit(targetView);
    		// The order becomes params[0] old, params[1] new and params[2] confirmation in
    		// doInBackground.
    		asyncTaskForAccountEdit.execute(beforePass, afterPass, afterPassConfirm);
    	}
	}
	
	@Override
	void handleActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	public class AsyncTaskForAccountEdit extends AsyncTask<String, Integer, String> {
        /**
         * The save view from clickBtnSave; it is re-enabled on cancel and after every result.
         */
        View targetView = null;
        public AsyncTaskForAccountEdit(View view) {
        	targetView = view;
		}
        
        @Override
        protected void onCancelled() {
        	super.onCancelled();
        	targetView.setEnabled(true);
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            // Indeterminate and not cancelable; onPostExecute closes it through
            // UIAssistance.dismissProgressDialog.
            ProgressDialog progressDialog = ProgressDialog.show(getParent(), "", getResources().getString(Resource.R("R.string.HUB_NETWORK_LOADING")), true, false, null);
            UIAssistance.showProgressDialog(progressDialog);
        }
        
        @Override
        protected String doInBackground(String... params) {
        	// Stays empty when the response carries neither result nor both errorcode and
        	// errormsg, and then fails the "100" check.
        	String strResult = new String();
        	
			try {
				String strBeforePass = params[0];
				String strAfterPass = params[1];
				String strAfterPassConfirm = params[2];
				
				// The old password is checked first, then the new one, then the confirmation
				// match. The first failure ends the task, and "00000" means a check passed.
				String strErrorCode = HubException.getErrorCodeWithPassword(strBeforePass);
				if(!strErrorCode.equals("00000")) {
					throw new HubException(strErrorCode);
				}
				
				strErrorCode = HubException.getErrorCodeWithPassword(strAfterPass);
				if(!strErrorCode.equals("00000")) {
					throw new HubException(strErrorCode);
				}
				
				// Only the new pair is compared, so a new password equal to the old one passes
				// this step.
				if(strAfterPass.equals(strAfterPassConfirm) == false) {
					throw new HubException("99999", "Not equal new passwords");
				}
				
				RosemaryWSAccount rosemaryWSAccount = new RosemaryWSAccount();
				CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
				// Arguments go new hash first, then old hash, the reverse of the on-screen field
				// order; neither password is sent in plain form.
				HashMap<String, String> map = rosemaryWSAccount.setAccountInfoModify(currentUser, "2", Util.getMD5Hash(strAfterPass.getBytes()), Util.getMD5Hash(strBeforePass.getBytes()));
				
				// A result key wins; otherwise errorcode and errormsg are joined, so "E1" and
				// "bad" give "E1 : bad".
				if(map.containsKey("result")) {
					strResult = map.get("result");
				}
				else {
					if(map.containsKey("errorcode") && map.containsKey("errormsg")) {
						strResult = map.get("errorcode") + " : " + map.get("errormsg");
					}
				}
				
				// "100" is the server's success code
				if(!strResult.equals("100")) {
					if(map.containsKey("resultmsg")) {
						String resultmsg = map.get("resultmsg");
						// resultmsg is split on "|" and the second token is shown, so "a|b" yields
						// "b"; at least one separator is required.
						ArrayList<String> arryList = Util.stringToArrayListByToken(resultmsg, "|");
						String errorMsg = arryList.get(1);
						throw new HubException("99999", errorMsg);
					}
					else {
						throw new HubException(strResult);
					}
				}
			}
			catch (HubException e) {
				// Validation and server failures both become the returned string, which
				// onPostExecute shows as a toast.
				strResult = e.getErrorMessage();
			}
        	
        	return strResult;
        }
        
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
        
        @Override
        protected void onPostExecute(String strResult) {
            super.onPostExecute(strResult);
            
            // Dismissed before branching, so neither the toast nor the next screen appears under
            // the dialog.
            UIAssistance.dismissProgressDialog();
            
            if(strResult.equals("100")) {
            	InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            	im.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), 0);
            	
            	TabGroupActivity parentActivity = (TabGroupActivity) getParent();
            	Intent intent = new Intent(getParent(), ActivityMyInfo.class);	
            	intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            	intent.putExtra("refresh", true);
            	// Marks the return as a refresh with password as the target field.
            	intent.putExtra("target", "password");
            	parentActivity.startChildActivity(ActivityMyInfo.class.getSimpleName(), intent);
            }
            else {
            	UIAssistance.showToast(getParent(), strResult);
            }
            
            // Runs on both outcomes, so the view works again after a failure.
            targetView.setEnabled(true);
        }
    }
}
