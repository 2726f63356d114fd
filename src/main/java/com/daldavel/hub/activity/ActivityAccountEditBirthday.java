package com.daldavel.hub.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.TextView;

import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.internal.HubException;
import com.daldavel.hub.internal.UIAssistance;
import com.daldavel.hub.rosemary.RosemaryWSAccount;
import com.daldavel.hub.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Screen for editing the current user's birthday, kept as "yyyy-MM-dd" as join sends it. The date
 * is picked in a date dialog and sent when Save is tapped.
 */
public class ActivityAccountEditBirthday extends HubActivity {
	TextView editText_Birthday;

	/**
	 * The picked date; mMonth runs from 1 to 12.
	 */
	int mYear;
	int mMonth;
	int mDay;

	AsyncTaskForAccountEdit asyncTaskForAccountEdit = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Resource.R("R.layout.hub_activity_account_edit_birthday"));

		CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
		editText_Birthday = (TextView) findViewById(Resource.R("R.id.editText_Birthday"));

		Calendar calendar = Calendar.getInstance();
		try {
			// The format must match getBirthday, e.g. "2001-03-07". A malformed value also falls
			// to the catch.
			calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(currentUser.birthday));
		} catch (Exception e) {
			// no birthday stored yet (null or empty): the dialog starts at today
		}
		mYear = calendar.get(Calendar.YEAR);
		// Calendar months count from 0, so 1 is added: March is 2 there and 3 here.
		mMonth = calendar.get(Calendar.MONTH) + 1;
		mDay = calendar.get(Calendar.DAY_OF_MONTH);

		// What is shown is what Save sends.
		editText_Birthday.setText(getBirthday());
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
		if(((TabGroupActivity)getParent()).isActivityAnimation(ActivityAccountEditBirthday.this)) {
			return;
		}

		TabGroupActivity parentActivity = (TabGroupActivity) getParent();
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
			asyncTaskForAccountEdit.execute(new String[] {getBirthday()});
		}
	}

	public void clickEditBirthday(View targetView) {
		// The picker takes a month from 0, hence the mMonth - 1 passed below.
		DatePickerDialog dialog = new DatePickerDialog(getParent(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				mYear = year;
				// The picker's month counts from 0 and is stored from 1.
				mMonth = monthOfYear + 1;
				mDay = dayOfMonth;
				editText_Birthday.setText(getBirthday());
			}
		}, mYear, mMonth - 1, mDay);
		// a birthday cannot lie in the future
		dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
		dialog.show();
	}

	private String getBirthday() {
		// For example, 2001, 3, 7 gives "2001-03-07". The zero padding keeps the form that
		// onCreate parses.
		return String.format("%04d-%02d-%02d", mYear, mMonth, mDay);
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
				String strBirthday = params[0];

				RosemaryWSAccount rosemaryWSAccount = new RosemaryWSAccount();
				CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
				// "9" selects the birthday field in the account modify call.
				HashMap<String, String> map = rosemaryWSAccount.setAccountInfoModify(currentUser, "9", strBirthday, "NOT");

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

				// The local copy changes only after the server reports success, so a failed save
				// keeps the old birthday.
				currentUser.birthday = strBirthday;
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
				intent.putExtra("target", "birthday");
				parentActivity.startChildActivity(ActivityMyInfo.class.getSimpleName(), intent);
			}
			else {
				UIAssistance.showToast(getParent(), strResult);
			}

			targetView.setEnabled(true);
		}
	}
}
