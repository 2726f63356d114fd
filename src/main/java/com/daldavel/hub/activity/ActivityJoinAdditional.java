/*
 * Collects the extra profile details (gender, region, birth date, phone number) that complete a
 * sign-up whose earlier answers arrive as the "joinInfo" string-array extra. onCreate seeds the
 * region from the device country and the birth date from a flag in that array. chooseRegion and
 * chooseBirth let the user change those values through dialogs. clickBtnSave packs all the values
 * into an eight-element array for AsyncTaskForJoinAddinfo, which checks them, sends them through
 * RosemaryWSAuth off the UI thread and, on success, routes to ActivityLogin. Cancelling asks for
 * confirmation and then takes the same route without saving.
 */
package com.daldavel.hub.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daldavel.hub.api.CSHubType;
import com.daldavel.hub.api.resource.CountryFlag;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.internal.HubException;
import com.daldavel.hub.internal.UIAssistance;
import com.daldavel.hub.rosemary.RosemaryWSAuth;
import com.daldavel.hub.util.Util;

import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

public class ActivityJoinAdditional extends HubActivity {

	AsyncTask<String, Integer, String[]> asyncTaskForJoinRequest = null;
	AsyncTaskForJoinAddinfo asyncTaskForJoinAddinfo = null;

	/**
	 * Birth date as day, 1-based month and year, shared by the displayed label, the date picker
	 * (which needs the month minus one) and the saved "yyyy-MM-dd" string.
	 */
	private int mYear 		= 1970;
	private int mMonth 		= 1;
	private int mDay 		= 1;

	/**
	 * Two-letter region code sent with the save request; it stays "" if the device lookup throws.
	 */
	private String countryCode = "";
	private String countryName = "";

	/**
	 * Dialogs are built on the parent activity when there is one; later code compares hostContext
	 * with the parent to decide between starting a child activity and finishing.
	 */
	private Context hostContext = null;
	/**
	 * Entries 0, 1 and 2 are read as email, password and nickname in onStop, and entry 3 is
	 * compared with "1" to pick the default birth date.
	 */
	private String[] joininfo = null;
 
	private CountryFlagAdapter countryFlagAdapter;
	private Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( Resource.R("R.layout.hub_activity_join_additional"));

		hostContext = (this.getParent()==null)?this:this.getParent();

		joininfo = this.getIntent().getExtras().getStringArray("joinInfo");

		// When joinInfo[3] is "1" the birth date starts at 1 January 1970; otherwise it starts at
		// yesterday.
		if("1".equals(joininfo[3])){
			
			mYear	= 1970;
			mMonth  = 1;
			mDay	= 1;
			
		}else{
			// default birth date: yesterday
			Calendar mCalendar = Calendar.getInstance();
			// Subtracting 86,400,000 ms gives yesterday, so the default is never a future date
			// that chooseBirth would refuse.
			mCalendar.setTimeInMillis(mCalendar.getTimeInMillis() - 1000 * 60 * 60 * 24);
	
			mYear	= mCalendar.get(Calendar.YEAR);
			// Calendar.MONTH is 0-based, so adding one stores March as 3.
			mMonth  = mCalendar.get(Calendar.MONTH)+1;
			mDay	= mCalendar.get(Calendar.DAY_OF_MONTH);
		}
		
		try {
			// If the lookup throws, countryCode stays "" and the flag, name and calling-code
			// lookups below run with that empty code.
			countryCode = Util.getDeviceCountryCode(this).toUpperCase( );
		} catch (IOException e) {
			e.printStackTrace();
		}
		Drawable countryImage = CountryFlag.getInstance().getDrawableWithCountry2Code(countryCode);
		countryName = CountryFlag.getInstance().getCountryNameWithCountry2Code(countryCode);
		ImageView imageView_nationImage = (ImageView) findViewById( Resource.R("R.id.imageView_nationImage"));
		imageView_nationImage.setImageDrawable(countryImage);
		TextView editText_Region = (TextView) findViewById( Resource.R("R.id.editText_Region"));
		editText_Region.setText(countryName);

		EditText editText_phonenumber = (EditText) findViewById( Resource.R("R.id.editText_phonenumber"));
		// The phone field is pre-filled with the region's calling code.
		editText_phonenumber.setText(CountryFlag.getInstance().getCountryCallingCodeWithCountry2Code(countryCode));

		TextView editText_Birth = (TextView) findViewById( Resource.R("R.id.editText_Birth"));
		// "%2d" pads with spaces rather than zeros, so 5 March 1970 shows as " 5. 3.1970".
		editText_Birth.setText(String.format("%2d.%2d.%4d", mDay, mMonth, mYear));

		// The adapter lists countries sorted by name; chooseRegion maps a picked position back
		// through the flag-index tables.
		countryFlagAdapter = new CountryFlagAdapter( this, Resource.R("R.layout.hub_item_country_flag"), Arrays.asList(CountryFlag.getInstance().getArrayCountryname_SortedByCountryname()));

		// Message 0 is sent when the region dialog is dismissed, and makes the adapter recycle its
		// flag images.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {

					case 0:
						countryFlagAdapter.recycle();
						break;
				}
			}
		};
	}

	public void chooseRegion(View targetView) {
		// The view is disabled while the dialog is built and re-enabled after show() returns, not
		// when the dialog closes.
		targetView.setEnabled(false);

		AlertDialog alert = new AlertDialog.Builder(hostContext)
				.setTitle("Country")

				.setPositiveButton("Cancel", new  DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})

				.setAdapter(countryFlagAdapter, new  DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// which is a position in the name-sorted list; it is turned into a flag
						// index, and that index selects the two-letter code from the flag-ordered
						// array.
						int index = CountryFlag.getInstance().getArraySortedByCountrynameToFlagIndex()[which];
						countryCode = CountryFlag.getInstance().getArrayCountry2code_SortedByFlagIndex()[index];

						Drawable countryImage = CountryFlag.getInstance().getRegionFlag(which);

						countryName = CountryFlag.getInstance().getCountryNameWithCountry2Code(countryCode);

						ImageView imageView_nationImage = (ImageView) findViewById( Resource.R("R.id.imageView_nationImage") );
						imageView_nationImage.setImageDrawable(countryImage);

						TextView editText_Region = (TextView) findViewById( Resource.R("R.id.editText_Region") );
						editText_Region.setText(countryName);

					}
		}).show();

		// recycle the flag images when the dialog closes
		Message msg = Message.obtain(mHandler, 0);
		// setDismissMessage delivers the message to mHandler however the dialog goes away, whether
		// by a pick or by Cancel.
		alert.setDismissMessage(msg);
		// Scrolls the list to the country that is currently chosen.
		alert.getListView().setSelection( CountryFlag.getInstance().getIndexByCountryname(countryName) );

		targetView.setEnabled(true);
	}

	public void chooseBirth(View v) {
		DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

				Calendar userCalendar = Calendar.getInstance();
				// monthOfYear is 0-based here, which matches Calendar.set.
				userCalendar.set(year, monthOfYear, dayOfMonth);

				Calendar currentCalendar = Calendar.getInstance();
				// A date later than now is refused with a toast, and the stored date is left
				// unchanged.
				if (userCalendar.after(currentCalendar)) {

					UIAssistance.showToast(getApplicationContext(), "You have selected an invalid date");
					return;
				}

				mYear	= year;
				mMonth	= monthOfYear+1;
				mDay 	= dayOfMonth;
				
				TextView editText_Birth = (TextView) findViewById( Resource.R("R.id.editText_Birth"));
				editText_Birth.setText( String.format("%2d.%2d.%4d", mDay, mMonth, mYear) );
			}
		};
		
		// The picker opens on the stored date, with the month converted back to 0-based.
		DatePickerDialog dialog = new DatePickerDialog(hostContext, mDateSetListener, mYear, mMonth - 1, mDay);
		dialog.show();
	}

	public void clickBtnCancel(View v) {

		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(hostContext);
		alertBuilder.setTitle( getString( Resource.R("R.string.HUB_JOIN_ADDITIONAL_MODAL_WARNING_SUBJECT") ) )
		.setMessage( getString( Resource.R("R.string.HUB_JOIN_ADDITIONAL_MODAL_WARNING_CONTENTS") ) )
		.setNegativeButton( getString( Resource.R("R.string.HUB_JOIN_ADDITIONAL_MODAL_WARNING_NO") ),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {}
		}).setPositiveButton(getString( Resource.R("R.string.HUB_JOIN_ADDITIONAL_MODAL_WARNING_YES") ), 
				
			new DialogInterface.OnClickListener() {
			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent intent = new Intent(hostContext,	ActivityLogin.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					// The flag is set before the move to ActivityLogin, as it is after a
					// successful save.
					HubConstant.isForwardingActivityLogin = true;
					final TabGroupActivity parentActivity = (TabGroupActivity) getParent();
	
					// Inside a tab group the login screen is started as a child activity;
					// otherwise this activity finishes with RESULT_CANCELED for its caller.
					if( hostContext.equals(parentActivity) == true )
						parentActivity.startChildActivity("ActivityLogin",	intent);
					else {
						setResult(RESULT_CANCELED);
						finish();
					}
				}
		});
		
		alertBuilder.show();
	}

	public void clickBtnSave(View targetView) {
		
		String gender = "";
		
		RadioGroup radioBtnGroup_gender = (RadioGroup)findViewById(Resource.R("R.id.radioBtnGroup_gender")); 
		// With no button checked there is no checked id, and the null branch below sends "U".
		RadioButton genderRadio = (RadioButton)findViewById( radioBtnGroup_gender.getCheckedRadioButtonId() );
		
		if( genderRadio != null ) {
			
			// The gender that is sent is the text of the checked button's tag.
			gender = genderRadio.getTag().toString();
			
			if( genderRadio.equals("M") )
				gender = "M";
			else if( genderRadio.equals("F") )
				gender = "F";
		} else {

			gender = "U";
		}

		EditText editText_phonenumber = (EditText) findViewById( Resource.R("R.id.editText_phonenumber"));
		String phonenumber = editText_phonenumber.getText().toString();
		
		// The birth date is sent zero-padded, so 5 March 1970 becomes "1970-03-05".
		doJoinWithAdditionalInfo( targetView, gender, countryCode, String.format("%4d-%02d-%02d", mYear, mMonth, mDay), phonenumber);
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
		// These run on every stop: the values are read on the UI thread, and the worker thread
		// copies them into HubConstant and posts the register-done event.
		final String email = joininfo[0]; 
		final String password = joininfo[1];
		final String nickname = joininfo[2];
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				HubConstant.setJoinTempPassword(password);
				HubConstant.setJoinTempEmail(email);
				HubConstant.setJoinTempUsername(nickname);
				
				CSHubInternal.log( "mj", "ActivityJoinAdditional username : " + nickname  + " email : " + email);
				HubConstant.postHandlerForEventCallback( CSHubType.HubEventType.HubEventType_LoginRegisterDone );
				
			}
		}).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if( keyCode == KeyEvent.KEYCODE_BACK ) {
			
			// Back goes through onBackPressed, so it hides the keyboard and shows the cancel
			// confirmation.
			this.onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		InputMethodManager mgr = (InputMethodManager) this.getSystemService( Context.INPUT_METHOD_SERVICE );
		mgr.hideSoftInputFromWindow( this.getWindow().getDecorView().getWindowToken(), 0 );
		// clickBtnCancel does not use its view argument, so null is passed.
		clickBtnCancel(null);
	}

	public Boolean doJoinWithAdditionalInfo( View targetView, String gender, String countryCode, String birth, String phonenumber ) {

		asyncTaskForJoinRequest = new AsyncTaskForJoinAddinfo( targetView );
		// The array is re-read from the intent. Its first four entries are copied ahead of the
		// four new values, so doInBackground can read them by positions 0 to 7.
		String[] joininfo = this.getIntent().getExtras().getStringArray("joinInfo");
		
		String[] join = {joininfo[0], joininfo[1], joininfo[2], joininfo[3], gender, countryCode, birth, phonenumber};
		
		asyncTaskForJoinRequest.execute(join);
		return null;
	}

	/**
	 * onPreExecute shows a progress dialog and doInBackground validates and sends the data.
	 * onPostExecute dismisses the dialog, re-enables the save view, and then either shows the
	 * error in a toast or moves to the login screen.
	 */
	public class AsyncTaskForJoinAddinfo extends AsyncTask<String, Integer, String[]> {
		
		View targetView 	= null;
		String[] joinInfo	= null;
		
		public AsyncTaskForJoinAddinfo( View targetView ) {
			this.targetView = targetView;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();

			// Re-enables the view that started the request.
			targetView.setEnabled(true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			UIAssistance.showProgressDialog(ProgressDialog.show(hostContext, "", getResources().getString(Resource.R("R.string.HUB_NETWORK_LOADING")), true, false, null));
		}

		@Override
		protected String[] doInBackground(String... params) {
			
			// result[0] holds an error code and result[1] a message; "00000" in result[0] means
			// success. The other six slots are not read by onPostExecute.
			String[] result = {"0", "0", "0", "0", "0", "0", "0", "0"};
			joinInfo = params;
			String gender = params[4];
			String countryCode = params[5];
			String birth = params[6];
			String phonenumber = params[7];
			
			try {

				// Each check returns "00000" for an acceptable value; any other code is thrown and
				// ends up in result[0].
				String errorCode = HubException.getErrorCodeWithGender(gender);
				if( errorCode.equals("00000") == false ) {
					 
					throw new HubException(errorCode);
				}
				
				errorCode = HubException.getErrorCodeWithPhonenumber(phonenumber);
				if( errorCode.equals("00000") == false ) {
					
					throw new HubException(errorCode);
				}
				
				HashMap<String, String> returnData = new HashMap<String, String>();
				RosemaryWSAuth rosemaryWSAuth = new RosemaryWSAuth();
				
				// The server receives the nickname, an MD5 hash of the password bytes and the new
				// fields, with "0" as the last argument.
				returnData = rosemaryWSAuth.setJoinAddInfo( params[2],	Util.getMD5Hash( params[1].getBytes() ), birth, gender, phonenumber,
						countryCode, "0");
				
				// A result of "210" or "200" becomes a HubException, and "100" means success. Any
				// other value leaves result[0] as "0", which onPostExecute shows as the toast text
				// "0".
				if( returnData.containsKey("result")&&returnData.get("result").equals("210") ) {
					
					throw new  HubException("210", "Error");
					
				} else if ( returnData.get("result").equals("200") ) {
					
					throw new  HubException("200", "Error");
					
				} else if ( returnData.get("result").equals("100") ) {
					result[0] = "00000";
					result[1] = "00000";
				}
				
			} catch (HubException e) {
				
				// The exception's code and message replace the defaults.
				result[0] = e.getErrorCode();
				result[1] = e.getErrorMessage();
			}
			
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String[] resultData) {
			super.onPostExecute(resultData);
			
			UIAssistance.dismissProgressDialog();
		
			// The save view is re-enabled whatever the outcome.
			targetView.setEnabled(true);
			
			String errorCode 		= resultData[0];
			String errorMessage 	= resultData[1];
			
			if (errorCode.equals("00000")==false) {
				
				UIAssistance.showToast(getApplicationContext(), errorMessage);
				
			} else {
				
				Intent intent = new Intent(hostContext,	ActivityLogin.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				HubConstant.isForwardingActivityLogin = true;
				
				final TabGroupActivity parentActivity = (TabGroupActivity) getParent();
	
				// Same routing as cancelling, except that a standalone activity finishes with
				// RESULT_OK.
				if( hostContext.equals(parentActivity) == true ) {

					parentActivity.startChildActivity("ActivityLogin", intent);
				} else {
					
					setResult(RESULT_OK);

					finish();
				}
			}
		}
	}

	@Override
	void handleActivityResult(int requestCode, int resultCode, Intent intent) {
	}
}
