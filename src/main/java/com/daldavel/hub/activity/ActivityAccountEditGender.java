/*
 * Lets the user pick one of three gender choices and save it. onCreate maps the cached user's code
 * to a label, clickEditGender lets a dialog overwrite the gender field, and clickBtnSave sends
 * that field to an AsyncTask. The task validates the code and sends it through RosemaryWSAccount.
 * On a "100" result it updates the cached user, and onPostExecute returns to ActivityMyInfo with
 * refresh extras; any other result becomes a toast. The gender field is the state shared between
 * the dialog and the save, holding "M", "F" or "U", and every screen switch goes through the
 * parent TabGroupActivity.
 */
package com.daldavel.hub.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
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

public class ActivityAccountEditGender extends HubActivity {
	TextView editText_Gender;
	/**
	 * The code that will be saved: onCreate seeds it from the user and the dialog replaces it. It
	 * stays null if the stored gender is not null, "U", "M" or "F", and in that case the label is
	 * left unset too.
	 */
	String gender;
	
    /**
     * Holds the last started task, so clickBtnSave can refuse a second save while one is running.
     */
    AsyncTaskForAccountEdit asyncTaskForAccountEdit = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Resource.R("R.layout.hub_activity_account_edit_gender"));
		
		CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
		editText_Gender = (TextView) findViewById(Resource.R("R.id.editText_Gender"));
		// A missing gender is treated the same as "U" and shows the not-specified label.
		if(currentUser.gender == null || currentUser.gender.equals("U")) {
			editText_Gender.setText(getString(Resource.R("R.string.HUB_ACCOUNTEDIT_GENDER_TEXT_NOT")));
			gender = "U";
		}
		else if(currentUser.gender.equals("M")) {
			editText_Gender.setText(getString(Resource.R("R.string.HUB_ACCOUNTEDIT_GENDER_TEXT_MAN")));
			gender = "M";
		}
		else if(currentUser.gender.equals("F")) {
			editText_Gender.setText(getString(Resource.R("R.string.HUB_ACCOUNTEDIT_GENDER_TEXT_WOMAN")));
			gender = "F";
		}
		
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
			// Back is consumed and routed to onBackPressed, matching clickNavigationBack.
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {
		// While the parent reports this activity as animating, the press is ignored.
		if(((TabGroupActivity)getParent()).isActivityAnimation(ActivityAccountEditGender.this)) {
			return;
		}
		
		TabGroupActivity parentActivity = (TabGroupActivity) getParent();
    	// This intent carries no refresh or target extras, unlike the one sent after a successful
    	// save.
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
    	// A new task is created per save because an AsyncTask instance can execute only once. A
    	// running task blocks the tap, while a finished one is replaced.
    	if(asyncTaskForAccountEdit == null || !asyncTaskForAccountEdit.getStatus().equals(AsyncTask.Status.RUNNING)) {
    		asyncTaskForAccountEdit = new AsyncTaskForAccountEdit(targetView);
    		// The field is read at tap time, so the last dialog choice is what gets saved, even if
    		// it equals the stored value.
    		asyncTaskForAccountEdit.execute(new String[] {gender});
    	}
	}
	
	public void clickEditGender(View targetView) {
		// The order here fixes the mapping in onClick: index 0 is man, 1 is woman and 2 is not
		// specified.
		String[] option_gender = new String[3];
		option_gender[0] = getString(Resource.R("R.string.HUB_ACCOUNTEDIT_GENDER_TEXT_MAN"));
		option_gender[1] = getString(Resource.R("R.string.HUB_ACCOUNTEDIT_GENDER_TEXT_WOMAN"));
		option_gender[2] = getString(Resource.R("R.string.HUB_ACCOUNTEDIT_GENDER_TEXT_NOT"));
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getParent(), android.R.layout.select_dialog_item, option_gender);
		
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(getParent());
		// A checked index of -1 leaves no row preselected, whatever the current gender is.
		alt_bld.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// The dialog closes on the first tap, so each opening yields at most one choice.
				dialog.cancel();
			    switch (item) {
				    case 0:
				    	gender = "M";
					break;
				    case 1:
				    	gender = "F";
					break;
				    case 2:
				    	gender = "U";
				    break;
			    }
			    
			    // Rebuilds the label from the field using the same null-or-"U", "M", "F" rules as
			    // onCreate.
			    if(gender == null || gender.equals("U")) {
					editText_Gender.setText(getString(Resource.R("R.string.HUB_ACCOUNTEDIT_GENDER_TEXT_NOT")));
				}
				else if(gender.equals("M")) {
					editText_Gender.setText(getString(Resource.R("R.string.HUB_ACCOUNTEDIT_GENDER_TEXT_MAN")));
				}
				else if(gender.equals("F")) {
					editText_Gender.setText(getString(Resource.R("R.string.HUB_ACCOUNTEDIT_GENDER_TEXT_WOMAN")));
				}
			}
		});
		
		AlertDialog alert = alt_bld.create();
		alert.show();
	}
	
	@Override
	void handleActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	public class AsyncTaskForAccountEdit extends AsyncTask<String, Integer, String> {
        /**
         * The save view passed in by clickBtnSave; it is re-enabled on cancel and after every
         * result.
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
            
            // Indeterminate and not cancelable; onPostExecute removes it through
            // UIAssistance.dismissProgressDialog.
            ProgressDialog progressDialog = ProgressDialog.show(getParent(), "", getResources().getString(Resource.R("R.string.HUB_NETWORK_LOADING")), true, false, null);
            UIAssistance.showProgressDialog(progressDialog);
        }
        
        @Override
        protected String doInBackground(String... params) {
        	// Stays empty when the response carries neither result nor both errorcode and
        	// errormsg, and then fails the "100" check below.
        	String strResult = new String();
        	
			try {
				String strGender = params[0];
				
				// A code other than "00000" becomes a HubException, and no request is sent.
				String strErrorCode = HubException.getErrorCodeWithGender(strGender);
				if(!strErrorCode.equals("00000")) {
					throw new HubException(strErrorCode);
				}
				
				RosemaryWSAccount rosemaryWSAccount = new RosemaryWSAccount();
				CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
				HashMap<String, String> map = rosemaryWSAccount.setAccountInfoModify(currentUser, "10", strGender, "NOT");
				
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
				
				// Reached only after a "100" result, so the cached user keeps its old gender on
				// any failure.
				currentUser.gender = strGender;
			}
			catch (HubException e) {
				// Every HubException becomes the returned string, which onPostExecute shows as a
				// toast.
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
            	// Marks the return as a refresh with gender as the target field.
            	intent.putExtra("target", "gender");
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
