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

/**
 * Screen for editing who may see the current user's profile: "0" everyone, "1" friends only,
 * "2" no one, as My info reads the auth value.
 */
public class ActivityAccountEditAuth extends HubActivity {
	TextView editText_Auth;
	TextView hub_auth_desc;
	/**
	 * This is the value sent on Save. currentUser.auth takes it only after the server accepts it.
	 */
	String auth;

	AsyncTaskForAccountEdit asyncTaskForAccountEdit = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Resource.R("R.layout.hub_activity_account_edit_auth"));

		CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
		editText_Auth = (TextView) findViewById(Resource.R("R.id.editText_Auth"));
		hub_auth_desc = (TextView) findViewById(Resource.R("R.id.hub_auth_desc"));

		// As on My info, a missing value means everyone.
		if(currentUser.auth == null || currentUser.auth.equals("")) {
			auth = "0";
		}
		else {
			auth = currentUser.auth;
		}
		showAuth();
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
		// Back is ignored while the parent is animating a child change.
		if(((TabGroupActivity)getParent()).isActivityAnimation(ActivityAccountEditAuth.this)) {
			return;
		}

		TabGroupActivity parentActivity = (TabGroupActivity) getParent();
		// This returns to My info without the refresh extras that a successful save adds.
		Intent intent = new Intent(getParent(), ActivityMyInfo.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		parentActivity.startChildActivity(ActivityMyInfo.class.getSimpleName(), intent);
	}

	@Override
	public void clickNavigationBack(View view) {
		onBackPressed();
	}

	public void clickBtnSave(View targetView) {
		// A tap while a save is running is ignored. A finished task is replaced by a new one.
		if(asyncTaskForAccountEdit == null || !asyncTaskForAccountEdit.getStatus().equals(AsyncTask.Status.RUNNING)) {
			asyncTaskForAccountEdit = new AsyncTaskForAccountEdit(targetView);
			asyncTaskForAccountEdit.execute(new String[] {auth});
		}
	}

	/**
	 * Rows 0 to 2 are the values "0" to "2".
	 */
	public void clickEditAuth(View targetView) {
		String[] option_auth = new String[3];
		option_auth[0] = getString(Resource.R("R.string.HUB_ACCOUNTEDIT_AUTH_TEXT_EVERYONE"));
		option_auth[1] = getString(Resource.R("R.string.HUB_ACCOUNTEDIT_AUTH_TEXT_FRIENDONLY"));
		option_auth[2] = getString(Resource.R("R.string.HUB_ACCOUNTEDIT_AUTH_TEXT_NONE"));

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getParent(), android.R.layout.select_dialog_item, option_auth);

		AlertDialog.Builder alt_bld = new AlertDialog.Builder(getParent());
		// With -1, no row starts checked. The row index becomes the value, so the row order must
		// match "0" to "2".
		alt_bld.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				dialog.cancel();
				auth = String.valueOf(item);
				showAuth();
			}
		});

		AlertDialog alert = alt_bld.create();
		alert.show();
	}

	private void showAuth() {
		// Any value other than "1" or "2" shows as everyone.
		if(auth.equals("1")) {
			editText_Auth.setText(getString(Resource.R("R.string.HUB_ACCOUNTEDIT_AUTH_TEXT_FRIENDONLY")));
			hub_auth_desc.setText(getString(Resource.R("R.string.HUB_ACCOUNTEDIT_AUTH_TEXT_FRIENDONLY_DESC")));
		}
		else if(auth.equals("2")) {
			editText_Auth.setText(getString(Resource.R("R.string.HUB_ACCOUNTEDIT_AUTH_TEXT_NONE")));
			hub_auth_desc.setText(getString(Resource.R("R.string.HUB_ACCOUNTEDIT_AUTH_TEXT_NONE_DESC")));
		}
		else {
			editText_Auth.setText(getString(Resource.R("R.string.HUB_ACCOUNTEDIT_AUTH_TEXT_EVERYONE")));
			hub_auth_desc.setText(getString(Resource.R("R.string.HUB_ACCOUNTEDIT_AUTH_TEXT_EVERYONE_DESC")));
		}
	}

	@Override
	void handleActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public class AsyncTaskForAccountEdit extends AsyncTask<String, Integer, String> {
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

			ProgressDialog progressDialog = ProgressDialog.show(getParent(), "", getResources().getString(Resource.R("R.string.HUB_NETWORK_LOADING")), true, false, null);
			UIAssistance.showProgressDialog(progressDialog);
		}

		@Override
		protected String doInBackground(String... params) {
			String strResult = new String();

			try {
				String strAuth = params[0];

				RosemaryWSAccount rosemaryWSAccount = new RosemaryWSAccount();
				CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
				// "12" selects the access level field in the account modify call.
				HashMap<String, String> map = rosemaryWSAccount.setAccountInfoModify(currentUser, "12", strAuth, "NOT");

				// "result" wins. Without it, errorcode and errormsg are joined as "code : msg".
				// With neither, strResult stays empty, which counts as failure.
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
						// resultmsg is split on "|" and its second part becomes the message. For
						// example, "a|b" gives "b".
						ArrayList<String> arryList = Util.stringToArrayListByToken(map.get("resultmsg"), "|");
						throw new HubException("99999", arryList.get(1));
					}
					else {
						throw new HubException(strResult);
					}
				}

				// The local copy changes only after the server reports success.
				currentUser.auth = strAuth;
			}
			catch (HubException e) {
				strResult = e.getErrorMessage();
			}

			return strResult;
		}

		@Override
		protected void onPostExecute(String strResult) {
			super.onPostExecute(strResult);

			// The progress dialog is dismissed for both outcomes.
			UIAssistance.dismissProgressDialog();

			if(strResult.equals("100")) {
				InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), 0);

				TabGroupActivity parentActivity = (TabGroupActivity) getParent();
				Intent intent = new Intent(getParent(), ActivityMyInfo.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// These extras are set only after a save. Back sends none.
				intent.putExtra("refresh", true);
				intent.putExtra("target", "auth");
				parentActivity.startChildActivity(ActivityMyInfo.class.getSimpleName(), intent);
			}
			else {
				UIAssistance.showToast(getParent(), strResult);
			}

			targetView.setEnabled(true);
		}
	}
}
