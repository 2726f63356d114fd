/*
 * Runs the sign-up screen. It collects email, password, username and an age choice, and fills in a
 * temporary username, taken either from LocalStorage or from the auth service on a background
 * thread. The terms are shown in a WebView dialog. Confirming runs AsyncTaskForCheckJoin, which
 * checks the fields locally and asks the server whether the email and nickname are free. On
 * success a confirmation dialog starts AsyncTaskForJoin with the same four strings, and a
 * successful join opens ActivityJoinAdditional, after which this screen finishes. Both tasks
 * report a String array whose first two slots hold a code and a message, with "00000" in both
 * meaning success.
 */
package com.daldavel.hub.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daldavel.hub.R;
import com.daldavel.hub.api.CSHub;
import com.daldavel.hub.api.CSHubType;
import com.daldavel.hub.api.resource.LocalStorage;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.internal.HubException;
import com.daldavel.hub.internal.UIAssistance;
import com.daldavel.hub.rosemary.RosemaryWSAuth;
import com.daldavel.hub.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ActivityJoin extends HubActivity{
    /**
     * Request code passed to startActivityForResult after a successful join and matched again in
     * onActivityResult.
     */
    public static final int CODE_ADDITIONAL_JOIN_FINISHED = 0;

    TextView policyText;
    
	EditText email;
	RadioGroup ageRadioGroup;
	RadioButton underAgeRadio;
	EditText password;
	EditText username;

	/**
	 * At most one check task and one join task are tracked; starting a new one cancels a
	 * predecessor that is still RUNNING.
	 */
	AsyncTaskForCheckJoin asyncTaskForJoinCheckRequest = null;
	AsyncTaskForJoin asyncTaskForJoinRequest = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);       
        
        // Layout and view ids are resolved from their string names through Resource.R.
        setContentView(Resource.R("R.layout.hub_activity_join"));
        
        policyText = (TextView)findViewById(Resource.R("R.id.policyText"));
        // OR-ing the underline flag into the existing paint flags underlines the policy link
        // without clearing the other flags.
        policyText.setPaintFlags(policyText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        
        email = (EditText)findViewById(Resource.R("R.id.editText_email"));
        password = (EditText)findViewById(Resource.R("R.id.editText_password"));
        password.setTransformationMethod(new PasswordTransformationMethod());
        username = (EditText)findViewById(Resource.R("R.id.editText_username"));
        ageRadioGroup = (RadioGroup)findViewById(Resource.R("R.id.radioBtnGroup"));
        underAgeRadio = (RadioButton)findViewById(Resource.R("R.id.age_under"));
		// Checking the under-age button opens a privacy dialog. Choosing no clears the whole
		// group, so no age stays selected and clickBtnJoinConfirm then sends "-1"; choosing yes
		// keeps the check.
		underAgeRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					String message = getString(Resource.R("R.string.HUB_JOIN_MODAL_PRIVACY_CONTENTS"));
					
					AlertDialog alert = new AlertDialog.Builder(ActivityJoin.this)
							.setTitle(getString(Resource.R("R.string.HUB_JOIN_MODAL_PRIVACY_TITLE")))
							.setMessage(message)
							.setNegativeButton(getString(Resource.R("R.string.HUB_JOIN_MODAL_PRIVACY_NO")), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									ageRadioGroup.clearCheck();
								}
							})
							.setPositiveButton(getString(Resource.R("R.string.HUB_JOIN_MODAL_PRIVACY_YES")), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
								}
							})
							.show();
					
					alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
						}
					});
				}
			}
		});

		
		// A temporary username saved on an earlier visit is reused, so the server is only asked
		// when nothing non-empty is cached.
		final String tmpID = LocalStorage.getDataValueWithKey(getApplicationContext(),LocalStorage.KEY_JOIN_TMP_USERNAME);
		
		if(tmpID != null && !tmpID.equals("")){
	    	// onCreate already runs on the UI thread, so this Runnable runs at once rather than
	    	// being queued behind other work.
	    	runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
		        	username.setText(tmpID);
					// On first focus the whole pre-filled name is selected so typing replaces it.
					// The listener then removes itself, so later focus changes keep the normal
					// cursor behaviour.
					username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if(hasFocus){
								Editable etext = username.getText();
							    Selection.setSelection(etext, 0, etext.length());
							    
								username.setOnFocusChangeListener(null);
							}
						}
					});
				}
			});
		}else{
	        // The temporary-username request is a network call, so it runs on a plain thread and
	        // posts every view change back with runOnUiThread.
	        new Thread(new Runnable() {
	            @Override
	            public void run() {
	                
					// The spinner id is looked up by its name at run time with getIdentifier
					// instead of through Resource.R.
					final ProgressBar progress_username = (ProgressBar)findViewById(getResources().getIdentifier("progress_username", "id", getPackageName()));
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							progress_username.setVisibility(View.VISIBLE);
						}
					});
					
					RosemaryWSAuth rosemaryWSAuth = new RosemaryWSAuth();
					HashMap<String, String> returnData = rosemaryWSAuth.getTempUsername();
					
					// Only a reply containing "tempid" fills the field; any other reply just hides
					// the spinner.
					if(returnData.containsKey("tempid")){
						final String tempid = returnData.get("tempid");

						// The id is stored before the UI update, so a later onCreate takes the
						// cached branch above and skips the network call.
						LocalStorage.setDataValueWithKey(getApplicationContext(),LocalStorage.KEY_JOIN_TMP_USERNAME, tempid);
						
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// The name is written only while the field lacks focus, so text
								// the user is already typing is not overwritten.
								if(!username.isFocused()){
									if(tempid != null && !tempid.equals("")){
										username.setText(tempid);
									}
								}
								username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
									
									@Override
									public void onFocusChange(View v, boolean hasFocus) {
										if(hasFocus){
											Editable etext = username.getText();
										    Selection.setSelection(etext, 0, etext.length());
										    
											username.setOnFocusChangeListener(null);
										}
									}
								});

								// On success the spinner is set to GONE and removed from the
								// layout; the failure branch below uses INVISIBLE, which keeps its
								// space.
								progress_username.setVisibility(View.GONE);
							}
						});
					}else{
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								progress_username.setVisibility(View.INVISIBLE);
							}
						});
					}
	            }
	        }).start();
		}
		
    	// The register-begin event is posted on every onCreate; it is paired with the cancel event
    	// in onBackPressed or the complete event after a successful join.
    	HubConstant.postHandlerForEventCallback(CSHubType.HubEventType.HubEventType_LoginRegisterBegin);
	}
	
	@Override
	public void clickNavigationBack(View view) {
		onBackPressed();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // The back key is sent through onBackPressed, so the cancel event is posted the same way
	    // for both the key and the navigation button.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	onBackPressed();
	    	return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {
		HubConstant.postHandlerForEventCallback(CSHubType.HubEventType.HubEventType_LoginRegisterCancel);
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	public void clickBtnJoinConfirm(View targetView){
		// The button stays disabled while the check runs, which blocks double submits. The check
		// task turns it back on when it finishes or is cancelled.
		targetView.setEnabled(false);
		
		// "-1" remains when no age button is checked; otherwise the checked button's tag string
		// becomes the age.
		String age = "-1";
		RadioButton ageRadio = (RadioButton)findViewById(ageRadioGroup.getCheckedRadioButtonId());
		if(ageRadio != null){
			age = ageRadio.getTag().toString();
			if(age.equals("0")){
				age = "0";
			}else if(age.equals("1")){
				age = "1";
			}
		}
		
		doJoinWithBasicInfo(targetView,email.getText().toString(),password.getText().toString(),username.getText().toString(),age);
	}
	
	/**
	 * Cancels a check that is still running, then starts a new one. The array order email,
	 * password, username, age is the order doInBackground reads by index.
	 */
	public Boolean doJoinWithBasicInfo(View targetView, String email,String password,String username,String age){
		if(asyncTaskForJoinCheckRequest != null && asyncTaskForJoinCheckRequest.getStatus() == AsyncTask.Status.RUNNING){
			asyncTaskForJoinCheckRequest.cancel(true);
		}
		asyncTaskForJoinCheckRequest = new AsyncTaskForCheckJoin(targetView);
		asyncTaskForJoinCheckRequest.execute(new String[]{email,password,username,age});
		
		return null;
	}
	
	public void clickPolicy(final View v){
		// Blocks a second dialog from opening; the dismiss listener below makes the view clickable
		// again.
		v.setClickable(false);        

		LayoutInflater layoutInflater = getLayoutInflater();
		View dialogContent = layoutInflater.inflate(Resource.R("R.layout.hub_dialog_policy"), null);
		WebView webview = (WebView)dialogContent.findViewById(Resource.R("R.id.webview"));
		
		webview.getSettings().setJavaScriptEnabled(false);
		webview.setWebViewClient(new PolicyWebViewClient());

		// The language comes from the locale of CSHubInternal's main activity, not this one, and
		// falls back to "en" when it is empty.
		Locale systemLocale = CSHubInternal.getInstance().getMainActivity().getResources().getConfiguration().locale;
		String lan = systemLocale.getLanguage();
		if (lan.equals("")) {
			lan="en";
		}
		webview.loadUrl("https://terms.example/viewterms?lang=" + lan);
		
		
		AlertDialog alert = new AlertDialog.Builder(ActivityJoin.this)
				.setTitle(getString(Resource.R("R.string.HUB_JOIN_MODAL_POLICY_SUBJECT")))
				.setPositiveButton(getString(Resource.R("R.string.HUB_JOIN_MODAL_POLICY_CLOSE")), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
					}
				})
				.setView(dialogContent)
				.show();
		
		alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				v.setClickable(true);
			}
		});
	}    
	
	/**
	 * Returning true from shouldOverrideUrlLoading tells the WebView not to load the URL itself,
	 * and nothing else here loads it, so links inside the terms page do nothing.
	 */
	private class PolicyWebViewClient extends WebViewClient {		
		
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        return true;
	    }

	    public void onLoadResource(WebView view, String url) {
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}

		public void onPageFinished(WebView view, String url) {
		}

		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Connection failure: fall back to the bundled policy text
			if(errorCode == WebViewClient.ERROR_CONNECT){
				// Only ERROR_CONNECT triggers the fallback. The raw policy text is wrapped in
				// minimal HTML and shown at a smaller text size; other errors leave the WebView as
				// it is.
				String policyStr = Util.getStringFromRawTxt(ActivityJoin.this, R.raw.policy);
				String html = "<html><body><div>"+policyStr+"</div></body></html>";
				view.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
				view.loadData(html, "text/html", "utf-8");
			}
		}
	}
	
	/**
	 * First stage of sign-up. It runs the local field checks plus the server checks for a free
	 * email and nickname, then asks the user to confirm before the join is sent.
	 */
	public class AsyncTaskForCheckJoin extends AsyncTask<String, Integer, String[]>{
		View targetView = null;
		
	    public AsyncTaskForCheckJoin(View targetView) {
	    	this.targetView = targetView;
		}

		@Override
	    protected void onCancelled() {
	    	super.onCancelled();
	    	
	    	// Re-enables the confirm button whenever the task is cancelled, including the cancel
	    	// done by doJoinWithBasicInfo.
	    	this.targetView.setEnabled(true);
		}
		
	    String[] joinInfo = null;
	    
	    @Override
		protected void onPreExecute() {
			// The progress dialog can be cancelled. Cancelling it cancels the current check task
			// through the activity field and re-enables the button.
			UIAssistance.showProgressDialog(ProgressDialog.show(ActivityJoin.this, "", getResources().getString(Resource.R("R.string.HUB_NETWORK_LOADING")),true,true,new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					asyncTaskForJoinCheckRequest.cancel(true);
					targetView.setEnabled(true);
				}
			}));
		}
	    
		@Override
		protected String[] doInBackground(String... params) {
			
			// Only slots 0 (code) and 1 (message) are read by onPostExecute.
			String[] result = new String[]{"0","0","0","0"};
			// The params are kept so onPostExecute can fill the confirmation dialog and pass the
			// same array on to AsyncTaskForJoin.
			joinInfo = params;
			String email = params[0];
			String password = params[1];
			String nickname = params[2];
			String age = params[3];

			
			try {
				// The validators run in the order email, password, username, age. The first code
				// that is not "00000" is thrown and ends up in result.
				String errorCode = "00000";
				errorCode = HubException.getErrorCodeWithEmail(email);
				if(!errorCode.equals("00000")){
					throw new HubException(errorCode);
				}else{
					errorCode = HubException.getErrorCodeWithPassword(password);
					if(!errorCode.equals("00000")){
						throw new HubException(errorCode);
					}else{
						errorCode = HubException.getErrorCodeWithUsername(nickname);
						if(!errorCode.equals("00000")){
							throw new HubException(errorCode);
						}else{
							errorCode =HubException.getErrorCodeWithAge(age);
							if(!errorCode.equals("00000")){
								throw new HubException(errorCode);
							}else{
								HashMap<String, String> returnData = new HashMap<String, String>();
								RosemaryWSAuth rosemaryWSAuth = new RosemaryWSAuth();
								// Only a "result" of exactly "100" goes on to the nickname check.
								// Any other reply is turned into a HubException by the branches
								// below.
								returnData = rosemaryWSAuth.getStatusExistEmail(email);
								if(returnData.containsKey("result")){
									if(returnData.get("result").equals("100")){
										// 중복된 이메일 체크 없음. 신규 ID.
										returnData.clear();
										// The map is cleared and then replaced with the nickname
										// reply, whose "result" is checked the same way; "100"
										// sets both result slots to "00000".
										returnData = rosemaryWSAuth.getStatusExistNickName(nickname);
										if(returnData.containsKey("result")){
											if(returnData.get("result").equals("100")){
												// 중복된 이름 없음.
												result[0] = "00000";
												result[1] = "00000";
											}else
												if(returnData.containsKey("resultmsg")){
													String resultmsg = returnData.get("resultmsg");
													// "resultmsg" is split on "|" and its second token
													// becomes the message; for example "A|Name taken"
													// gives "Name taken".
													ArrayList<String> resultmsgArr = Util.stringToArrayListByToken(resultmsg, "|");
													
													throw new HubException("99999",resultmsgArr.get(1));
												}else{
													if(returnData.containsKey("result")){
														// When "result" is present but is not "100" and
														// there is no "resultmsg", the result value itself
														// is used as the error code.
														throw new HubException(returnData.get("result"));
													}else{
														throw new HubException("99999",returnData.get("result"));
													}
												}
										}else
											// 서버에서 아무런 결과도 내려오지 않았음.
											if(returnData.containsKey("resultmsg")){
												String resultmsg = returnData.get("resultmsg");
												ArrayList<String> resultmsgArr = Util.stringToArrayListByToken(resultmsg, "|");
												
												throw new HubException("99999",resultmsgArr.get(1));
											}else{
												if(returnData.containsKey("result")){
													throw new HubException(returnData.get("result"));
												}else{
													throw new HubException("99999",returnData.get("result"));
												}
											}

									}else
										if(returnData.containsKey("resultmsg")){
											String resultmsg = returnData.get("resultmsg");
											ArrayList<String> resultmsgArr = Util.stringToArrayListByToken(resultmsg, "|");
											
											throw new HubException("99999",resultmsgArr.get(1));
										}else{
											if(returnData.containsKey("result")){
												throw new HubException(returnData.get("result"));
											}else{
												throw new HubException("99999",returnData.get("result"));
											}
										}
								}else
									// 서버에서 아무런 결과도 내려오지 않았음.
									if(returnData.containsKey("resultmsg")){
										String resultmsg = returnData.get("resultmsg");
										ArrayList<String> resultmsgArr = Util.stringToArrayListByToken(resultmsg, "|");
										
										throw new HubException("99999",resultmsgArr.get(1));
									}else{
										if(returnData.containsKey("result")){
											throw new HubException(returnData.get("result"));
										}else{
											throw new HubException("99999",returnData.get("result"));
										}
									}
							}
						}
					}
				}
			} catch (HubException e) {
				// Every failure path ends here: the exception's code and message replace the first
				// two result slots.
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
			
			// The progress dialog is dismissed and the button re-enabled in every outcome, before
			// the result is examined.
			UIAssistance.dismissProgressDialog();
			targetView.setEnabled(true);
			
			String errorCode = resultData[0];
			String errorMessage = resultData[1];
			// Success needs both slots to be "00000"; in any other case the message slot is shown
			// as a toast.
			if(!errorCode.equals("00000")){
				UIAssistance.showToast(getApplicationContext(), errorMessage);
			}else{
				if(!errorMessage.equals("00000")){
					UIAssistance.showToast(getApplicationContext(), errorMessage);
				}else{
					LayoutInflater layoutInflater = getLayoutInflater();
					View dialogContent = layoutInflater.inflate(Resource.R("R.layout.hub_dialog_join_complete"), null);
					
					TextView username_dialog = (TextView)dialogContent.findViewById(Resource.R("R.id.textView_policy_username"));
					TextView email_dialog = (TextView)dialogContent.findViewById(Resource.R("R.id.textView_policy_email"));

					// The confirmation dialog shows the username (index 2) and the email (index 0)
					// exactly as they were submitted.
					username_dialog.setText(joinInfo[2]);
					email_dialog.setText(joinInfo[0]);
					
					
					new AlertDialog.Builder(ActivityJoin.this)
							.setTitle(getString(Resource.R("R.string.HUB_JOIN_MODAL_CONFIRM_SUBJECT")))
							.setNegativeButton(getString(Resource.R("R.string.HUB_JOIN_MODAL_CONFIRM_CANCEL")), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
								}
							})
							.setPositiveButton(getString(Resource.R("R.string.HUB_JOIN_MODAL_CONFIRM_CONFIRM")), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									// Confirming cancels a join that is still running before
									// starting a new one with the checked joinInfo.
									if(asyncTaskForJoinRequest != null && asyncTaskForJoinRequest.getStatus() == AsyncTask.Status.RUNNING){
										asyncTaskForJoinRequest.cancel(true);
									}
									asyncTaskForJoinRequest = new AsyncTaskForJoin(targetView);
									asyncTaskForJoinRequest.execute(joinInfo);
									
									dialog.dismiss();
								}
							})
							.setView(dialogContent)
							.show();
				}
			}
		}
	}
	
	
	/**
	 * Second stage of sign-up. It repeats the local checks and then sends the join request; on
	 * success it stores login data, posts the complete event and opens ActivityJoinAdditional.
	 */
	public class AsyncTaskForJoin extends AsyncTask<String, Integer, String[]>{
		View targetView = null;
		
	    public AsyncTaskForJoin(View targetView) {
	    	this.targetView = targetView;
		}

		@Override
	    protected void onCancelled() {
	    	super.onCancelled();
		}
		
	    String[] joinInfo = null;
	    
	    @Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// This progress dialog cannot be cancelled and has no cancel listener, so the join
			// cannot be aborted from it.
			UIAssistance.showProgressDialog(ProgressDialog.show(ActivityJoin.this, "", getResources().getString(Resource.R("R.string.HUB_NETWORK_LOADING")),true,false,null));
		}
	    
		@Override
		protected String[] doInBackground(String... params) {
			
			String[] result = new String[]{"0","0","0","0"};
			joinInfo = params;
			String email = params[0];
			String password = params[1];
			String nickname = params[2];
			String age = params[3];

			
			try {
				String errorCode = "00000";
				errorCode = HubException.getErrorCodeWithEmail(email);
				if(!errorCode.equals("00000")){
					throw new HubException(errorCode);
				}else{
					errorCode = HubException.getErrorCodeWithPassword(password);
					if(!errorCode.equals("00000")){
						throw new HubException(errorCode);
					}else{
						errorCode = HubException.getErrorCodeWithUsername(nickname);
						if(!errorCode.equals("00000")){
							throw new HubException(errorCode);
						}else{
							errorCode =HubException.getErrorCodeWithAge(age);
							if(!errorCode.equals("00000")){
								throw new HubException(errorCode);
							}else{
								RosemaryWSAuth rosemaryWSAuth = new RosemaryWSAuth();
								// setJoin is called with nickname, email, the MD5 of the password
								// bytes and age, in that order. getBytes() encodes the password
								// with the platform default charset.
								HashMap<String, Object> returnData = rosemaryWSAuth.setJoin(params[2], params[0], Util.getMD5Hash(params[1].getBytes()), params[3]);
								
								if(!returnData.containsKey("result")){
									throw new HubException("99999",(String)returnData.get("result"));
								}else{
									Object resultStr = returnData.get("result");
									// For "220", the first entry of the "errorcode" list becomes
									// the code, and the second "|" token of the first "errormsg"
									// entry becomes the message.
									if(resultStr.equals("220")){
										ArrayList<String> errorCodeArr = (ArrayList<String>) returnData.get("errorcode");
										ArrayList<String> errorMSGArr = (ArrayList<String>) returnData.get("errormsg");
										
										throw new HubException(errorCodeArr.get(0),Util.stringToArrayListByToken(errorMSGArr.get(0), "|").get(1));
									}else if(resultStr.equals("110")){
										// For "110" the code is "00000" but the message is "Server
										// Error", so onPostExecute shows that message as a toast.
										result[0] = "00000";
										result[1] = "Server Error";
									}else if(resultStr.equals("100")){
										result[0] = "00000";
										result[1] = "00000";
										
										// On "100" the cached temporary username is dropped, so
										// the next sign-up fetches a fresh one, and the nickname
										// becomes the stored last login id.
										LocalStorage.removeDataValueWithKey(getApplicationContext(),LocalStorage.KEY_JOIN_TMP_USERNAME);
										LocalStorage.setDataValueWithKey(getApplicationContext(),LocalStorage.KEY_LAST_LOGIN_ID, nickname);
										// The credentials are kept in HubConstant for later use,
										// and the complete event is posted from this background
										// thread.
										HubConstant.setJoinTempPassword(password);
										HubConstant.setJoinTempEmail(email);
										HubConstant.setJoinTempUsername(nickname);
										HubConstant.postHandlerForEventCallback(CSHubType.HubEventType.HubEventType_LoginRegisterComplete);
										
										// CSHub receives the email (params[0]), whereas the
										// LocalStorage key above receives the nickname.
										CSHub.setLastLoginID(params[0]);
										
										return result;
									}
								}
							}
						}
					}
				}
			} catch (HubException e) {
				result[0] = e.getErrorCode();
				result[1] = e.getErrorMessage();
			}
				
			// A "result" value other than "100", "110" or "220" leaves the initial "0" entries,
			// which onPostExecute treats as an error and shows "0" as a toast.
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
			targetView.setEnabled(true);
			
			String errorCode = resultData[0];
			String errorMessage = resultData[1];
			if(!errorCode.equals("00000")){
				UIAssistance.showToast(getApplicationContext(), errorMessage);
			}else{
				if(!errorMessage.equals("00000")){
					UIAssistance.showToast(getApplicationContext(), errorMessage);
				}else{
					/// Succeed Join Account.
					Intent intent = new Intent(ActivityJoin.this, ActivityJoinAdditional.class);
					// The four submitted strings go to the next screen under the "joinInfo" extra,
					// in the same email, password, username, age order.
					intent.putExtra("joinInfo", joinInfo);
					ActivityJoin.this.startActivityForResult(intent, CODE_ADDITIONAL_JOIN_FINISHED);
				}
			}
		}
	}

	@Override
	void handleActivityResult(int requestCode, int resultCode, Intent intent) {
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

        // When the additional-join screen returns, this activity finishes whatever result code
        // comes back.
        switch (requestCode) {
			case CODE_ADDITIONAL_JOIN_FINISHED:
				if(resultCode == Activity.RESULT_OK){
					finish();
				}else{
					finish();
				}
				break;
			}

	}
	
}
