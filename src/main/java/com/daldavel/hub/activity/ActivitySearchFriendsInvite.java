package com.daldavel.hub.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.internal.HubException;
import com.daldavel.hub.internal.UIAssistance;
import com.daldavel.hub.rosemary.RosemaryWSFriend;
import com.daldavel.hub.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Invites someone to the hub by e-mail (friend_request_invite). The address comes from the
 * "email" extra (a contact from the address book) or is typed in; on success the screen closes.
 */
public class ActivitySearchFriendsInvite extends Activity {
	EditText editText_email;

	/**
	 * Null until the first tap. A finished task is replaced, because an AsyncTask runs only once.
	 */
	AsyncTaskForInvite asyncTaskForInvite = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Resource.R("R.layout.hub_activity_search_friends_invite"));

		editText_email = (EditText) findViewById(Resource.R("R.id.editText_email"));
		if (getIntent().hasExtra("email")) {
			editText_email.setText(getIntent().getStringExtra("email"));
		}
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
		finish();
	}

	public void clickBtnInvite(View targetView) {
		// Only one invite runs at a time. The button stays disabled until onPostExecute or
		// onCancelled turns it back on.
		if (asyncTaskForInvite == null || !asyncTaskForInvite.getStatus().equals(AsyncTask.Status.RUNNING)) {
			targetView.setEnabled(false);
			asyncTaskForInvite = new AsyncTaskForInvite(targetView);
			asyncTaskForInvite.execute(editText_email.getText().toString().trim());
		}
	}

	/**
	 * Returns "100" on success, otherwise the message to show.
	 */
	public class AsyncTaskForInvite extends AsyncTask<String, Integer, String> {
		View targetView = null;

		public AsyncTaskForInvite(View view) {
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
			// Indeterminate and not cancelable, so the user waits for the request to end.
			UIAssistance.showProgressDialog(ProgressDialog.show(ActivitySearchFriendsInvite.this, "", getResources().getString(Resource.R("R.string.HUB_NETWORK_LOADING")), true, false, null));
		}

		@Override
		protected String doInBackground(String... params) {
			String strResult = new String();

			try {
				String strEmail = params[0];

				// The address is checked before any network call. "00000" is the only value that
				// lets the request go on.
				String strErrorCode = HubException.getErrorCodeWithEmail(strEmail);
				if (!strErrorCode.equals("00000")) {
					throw new HubException(strErrorCode);
				}

				CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
				HashMap<String, String> map = new RosemaryWSFriend().friendRequestInvite(currentUser, strEmail);

				if (map.containsKey("result")) {
					strResult = map.get("result");
				} else if (map.containsKey("errorcode") && map.containsKey("errormsg")) {
					// Without "result", the error code and message are joined as "code : message",
					// which then fails the success test below.
					strResult = map.get("errorcode") + " : " + map.get("errormsg");
				}

				// "100" is the server's success code
				if (!strResult.equals("100")) {
					if (map.containsKey("resultmsg")) {
						// The "|"-separated resultmsg supplies its second field as the message,
						// under code 99999.
						ArrayList<String> arryList = Util.stringToArrayListByToken(map.get("resultmsg"), "|");
						throw new HubException("99999", arryList.get(1));
					} else {
						throw new HubException(strResult);
					}
				}
			} catch (HubException e) {
				// Every failure ends as message text, which onPostExecute shows as a toast.
				strResult = e.getErrorMessage();
			}

			return strResult;
		}

		@Override
		protected void onPostExecute(String strResult) {
			super.onPostExecute(strResult);

			UIAssistance.dismissProgressDialog();
			// Re-enabled before the result is shown, so a failed invite can be sent again.
			targetView.setEnabled(true);

			if (strResult.equals("100")) {
				UIAssistance.showToast(ActivitySearchFriendsInvite.this, getString(Resource.R("R.string.HUB_FINDFRIENDS_INVITE_SENT")));
				finish();
			} else {
				UIAssistance.showToast(ActivitySearchFriendsInvite.this, strResult);
			}
		}
	}
}
