/*
 * Lets the signed-in user change the account email. The screen reads a new email, a confirmation
 * and the password, and clickBtnSave hands them to an AsyncTask. The task validates them off the
 * UI thread, sends the change through RosemaryWSAccount with the password hashed, and turns any
 * HubException into a message string. Back on the UI thread, a result of "100" returns to
 * ActivityMyInfo with refresh extras, and anything else is shown as a toast. Every screen switch
 * goes through getParent(), so this activity must be hosted inside a TabGroupActivity.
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

public class ActivityAccountEditEmail extends HubActivity {
	TextView editText_email;
	TextView editText_confirm_email;
	TextView editText_password;
	
    /**
     * Holds the last started task; clickBtnSave checks its status so two saves never run at once.
     */
    AsyncTaskForAccountEdit asyncTaskForAccountEdit = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Resource.R("R.layout.hub_activity_account_edit_email"));
		
		// The returned user is not kept here; doInBackground fetches it again when saving.
		CSHubInternal.getInstance().getCurrentUser();
		editText_email = (TextView) findViewById(Resource.R("R.id.editText_email"));
		editText_confirm_email = (TextView) findViewById(Resource.R("R.id.editText_confirm_email"));
		editText_password = (TextView) findViewById(Resource.R("R.id.editText_password"));
		// Masks the password field while it is typed.
		editText_password.setTransformationMethod(new PasswordTransformationMethod());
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
		// Back is consumed and routed to onBackPressed, so the hardware key and
		// clickNavigationBack take the same path.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {
		// While the parent reports this activity as animating, the press is ignored.
		if(((TabGroupActivity)getParent()).isActivityAnimation(ActivityAccountEditEmail.this)) {
			return;
		}
		
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

		TabGroupActivity parentActivity = (TabGroupActivity) getParent();
    	// Unlike the success path in onPostExecute, this intent carries no refresh or target
    	// extras.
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
    	// A new AsyncTask is built for each save because a task instance can execute only once. A
    	// finished task is simply replaced, while a running one blocks the tap.
    	if(asyncTaskForAccountEdit == null || !asyncTaskForAccountEdit.getStatus().equals(AsyncTask.Status.RUNNING)) {
    		String email = editText_email.getText().toString();
    		String confirmEmail = editText_confirm_email.getText().toString();
    		String password = editText_password.getText().toString();
    		
    		asyncTaskForAccountEdit = new AsyncTaskForAccountEdit(targetView);
    		// The three strings reach doInBackground as params[0], params[1] and params[2], in
    		// this order.
    		asyncTaskForAccountEdit.execute(new String[] {email, confirmEmail, password});
    	}
	}
	
	@Override
	void handleActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	public class AsyncTaskForAccountEdit extends AsyncTask<String, Integer, String> {
        /**
         * The view passed in by clickBtnSave; both onCancelled and onPostExecute re-enable it.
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
            
            // Indeterminate and not cancelable, so the user cannot dismiss it while the request
            // runs; onPostExecute closes it through UIAssistance.dismissProgressDialog.
            ProgressDialog progressDialog = ProgressDialog.show(getParent(), "", getResources().getString(Resource.R("R.string.HUB_NETWORK_LOADING")), true, false, null);
            UIAssistance.showProgressDialog(progressDialog);
        }
        
        @Override
        protected String doInBackground(String... params) {
        	// Stays empty if the response has neither result nor both errorcode and errormsg, and
        	// an empty string then fails the "100" check below.
        	String strResult = new String();
        	
			try {
				String strEmail = params[0];
				String strConfirmEmail = params[1];
				String strPass = params[2];
				
				// Checks run in the order email, confirmation match, password, and the first
				// failure ends the task before any request is sent. A code of "00000" means the
				// check passed.
				String strErrorCode = HubException.getErrorCodeWithEmail(strEmail);
				if(!strErrorCode.equals("00000")) {
					throw new HubException(strErrorCode);
				}
				
				if(strEmail.equals(strConfirmEmail) == false) {
					throw new HubException("99999", getString(Resource.R("R.string.HUB_ERRORMSG_ACCOUNTEDIT_EMAIL_001")));
				}
				
				strErrorCode = HubException.getErrorCodeWithPassword(strPass);
				if(!strErrorCode.equals("00000")) {
					throw new HubException(strErrorCode);
				}
				
				RosemaryWSAccount rosemaryWSAccount = new RosemaryWSAccount();
				CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
				// The password leaves the device only as the Util.getMD5Hash value of its
				// platform-default bytes.
				HashMap<String, String> map = rosemaryWSAccount.setAccountInfoModify(currentUser, "1", strEmail, Util.getMD5Hash(strPass.getBytes()));
				
				// A result key wins. Otherwise errorcode and errormsg are joined, so "E1" and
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
						// resultmsg is split on "|" and the second token becomes the shown text,
						// so "a|b" yields "b"; the message must contain at least one separator.
						ArrayList<String> arryList = Util.stringToArrayListByToken(resultmsg, "|");
						String errorMsg = arryList.get(1);
						throw new HubException("99999", errorMsg);
					}
					else {
						throw new HubException(strResult);
					}
				}
				
				// The cached user changes only after the server returned "100", so a failed
				// request leaves the old email in place.
				currentUser.email = strEmail;
			}
			catch (HubException e) {
				// Validation and server errors alike become the returned string, which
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
            
            // The dialog is dismissed before either branch, so it does not sit over the toast or
            // the next screen.
            UIAssistance.dismissProgressDialog();
            
            if(strResult.equals("100")) {
            	InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            	im.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), 0);
            	
            	TabGroupActivity parentActivity = (TabGroupActivity) getParent();
            	Intent intent = new Intent(getParent(), ActivityMyInfo.class);	
            	intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            	// Marks the return as a refresh, with email as the target field.
            	intent.putExtra("refresh", true);
            	intent.putExtra("target", "email");
            	parentActivity.startChildActivity(ActivityMyInfo.class.getSimpleName(), intent);
            }
            else {
            	UIAssistance.showToast(getParent(), strResult);
            }
            
            // Runs on both outcomes, so the view is usable again after a failure.
            targetView.setEnabled(true);
        }
    }
}
