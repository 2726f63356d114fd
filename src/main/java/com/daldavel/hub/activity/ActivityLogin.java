/*
 * Shows the hub's sign-in form and, for a user who is already signed in, moves on to
 * ActivityMyInfo inside the enclosing TabGroupActivity. onResume chooses between showing the form
 * and forwarding. clickBtnLogin validates the input, shows a progress dialog and hands the
 * credentials to AsyncLogin. The delegate passed to AsyncLogin records the user, forwards the
 * profile fields to native code and reports the outcome through HubConstant. Back closes the whole
 * hub, and a new intent with "isLogout" set logs the user out.
 */
package com.daldavel.hub.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldavel.hub.api.CSHub;
import com.daldavel.hub.api.CSHubSettings;
import com.daldavel.hub.api.CSHubType;
import com.daldavel.hub.api.async.AsyncDelegateLogin;
import com.daldavel.hub.api.async.AsyncLogin;
import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.LocalStorage;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.ui.Dashboard;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.internal.UIAssistance;
import com.daldavel.hub.jni.HubParamFactory;
import com.daldavel.hub.util.Util;

public class ActivityLogin extends HubActivity {

	private EditText idET;
	private EditText pwET;
	
	private TextView hub_version;
	
	private LinearLayout hub_login_window;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView( Resource.R("R.layout.hub_activity_login") );

		idET = (EditText) findViewById( Resource.R("R.id.editText_id") );
		pwET = (EditText) findViewById( Resource.R("R.id.editText_pw") );
		
		hub_version = (TextView) findViewById( Resource.R("R.id.hub_version") );
		hub_login_window = (LinearLayout) findViewById( Resource.R("R.id.hub_login_window") );

		idET.setOnFocusChangeListener( new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		
		runOnUiThread( new Runnable() {
			
			@Override
			public void run() {
				// The version label gets a "DEBUG MODE" prefix and a 15-unit text size when debug
				// mode is on.
				hub_version.setText( CSHubSettings.getVersionInfo() );
				   
				if( CSHubSettings.isDebugMode() == true ) {
				   
					hub_version.setTextSize(15.0f);
					hub_version.setText( "DEBUG MODE  " + hub_version.getText() );
				}
			}
		});
		
	}

	@Override
	protected void onStart() {
		super.onStart();

		CSHubInternal.getInstance().isUserLoggedIn();
	}

	@Override
	protected void onResume() {
		super.onResume();

		idET.requestFocus();

		if( CSHubInternal.getInstance().isUserLoggedIn() == false ) {

			// The window is made visible through a post on the decor view, so this runs after
			// onResume returns.
			getWindow().getDecorView().post(new Runnable() {

				@Override
				public void run() {
					hub_login_window.setVisibility(View.VISIBLE);

				}
			});

			// The last saved login id, if any, pre-fills the id field.
			final String lastLoginID = LocalStorage.getDataValueWithKey(getApplication(), LocalStorage.KEY_LAST_LOGIN_ID);
			
			if( lastLoginID != null ) {
				
				runOnUiThread( new Runnable() {
					
					@Override
					public void run() {
						idET.setText(lastLoginID);
					}
				});
			}
		} else {

			// For a signed-in user the check runs 10 ms later. A permanent account goes straight
			// to ActivityMyInfo with no animation; a temporary account hides the login window
			// again.
			getWindow().getDecorView().postDelayed( new Runnable() {

				@Override
				public void run() {

					hub_login_window.setVisibility(View.VISIBLE);

					if( CSHubInternal.getInstance().getCurrentUser().isTemp() == false ) {

						final TabGroupActivity parentActivity = (TabGroupActivity) getParent();

						Intent intent_MyInfo = new Intent(getParent(), ActivityMyInfo.class);

						intent_MyInfo.putExtra("animation", "no");

						parentActivity.startChildActivity( ActivityMyInfo.class.getSimpleName(), intent_MyInfo);
					} else {

						hub_login_window.setVisibility(View.GONE);
					}
				}
			}, 10);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void clickNavigationBack(View view) {
		
		onBackPressed();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if( keyCode == KeyEvent.KEYCODE_BACK ) {
			
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {
		
		// Hides the keyboard, then closes the hub through the grandparent activity, which is cast
		// to TabController.
		InputMethodManager mgr = (InputMethodManager) this.getSystemService( Context.INPUT_METHOD_SERVICE );
		mgr.hideSoftInputFromWindow( this.getWindow().getDecorView().getWindowToken(), 0 );
		
		((TabController)getParent().getParent()).closeHub();
		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		boolean isLogout = intent.getBooleanExtra("isLogout", false);
		// -1 when the extra is absent; it is passed on with the logout callback.
		int errorCode = intent.getIntExtra("errorCode", -1);
		
		if(isLogout){
			CSHubInternal.log( "mj", "HubCommandType_Logout" );
			// The logout callback is posted before the local user is logged out.
			HubConstant.postHandlerForCallback(CSHubType.HubCommandType.HubCommandType_Logout, errorCode);

			CSHubInternal.getInstance().logoutUser();
		}
	}
	
	public void clickBtnLogin( View targetView ) {
		
		// The login view stays disabled until validation fails or the request succeeds or fails;
		// each of those paths re-enables it.
		targetView.setEnabled(false);
		
		final View targetViewFinal = targetView;
		
		String id = ((EditText) findViewById(Resource.R("R.id.editText_id"))).getText().toString().trim();
		// Both fields are trimmed, so input made only of spaces counts as empty and is refused
		// with a toast.
		String pw = ((EditText) findViewById(Resource.R("R.id.editText_pw"))).getText().toString().trim();
		
		if( id.length() == 0 || pw.length() == 0 ) {
			
			UIAssistance.showToast( getParent(), getString( Resource.R("R.string.HUB_ERRORMSG_LOGIN_CORRECTLY") ) );
			targetViewFinal.setEnabled(true);
			
		} else {
			
			runOnUiThread( new Runnable() {
				
				@Override
				public void run() {
					UIAssistance.showProgressDialog( ProgressDialog.show(getParent(), "", getResources().getString(Resource.R("R.string.HUB_NETWORK_LOADING")), true, false, null) );
				}
			});

			AsyncLogin asyncLogin = new AsyncLogin( this, new AsyncDelegateLogin() {
				
				@Override
				public void onSuccess(CurrentUser currentUser) {
					
					// The user is recorded before any UI work is queued.
					CSHubInternal.getInstance().loginUser(currentUser);

					runOnUiThread( new Runnable() {
						
						@Override
						public void run() {
							
							targetViewFinal.setEnabled(true);
							pwET.setText("");
							// The move to ActivityMyInfo goes through the main handler. It saves
							// the id field as the last login id and dismisses the progress dialog
							// after the child is started.
							CSHubInternal.getInstance().getMainHandler().post( new Runnable() {
								
								@Override
								public void run() {
									CSHub.setLastLoginID( idET.getText().toString() );
									
									Intent intent = new Intent( getParent(), ActivityMyInfo.class );
									intent.putExtra("isUILogin", true);
									final TabGroupActivity parentActivity = (TabGroupActivity) getParent();
									parentActivity.startChildActivity(ActivityMyInfo.class.getSimpleName(), intent);
									UIAssistance.dismissProgressDialog();
								}
							});
						}
					});
					// hand the user data over to the native side
					HubParamFactory hpf = new HubParamFactory();
					// The eleven fields are added in this fixed order and passed to the native
					// call together with their count.
					hpf.AddParam ( currentUser.uid						);
					hpf.AddParam ( currentUser.nickname 				);
					hpf.AddParam ( currentUser.comment					);
					hpf.AddParam ( currentUser.status					);
					hpf.AddParam ( currentUser.gender					);
					hpf.AddParam ( currentUser.bloodtype 				);
					hpf.AddParam ( currentUser.friendtype 				);
					hpf.AddParam ( currentUser.countryCode 				);
					hpf.AddParam ( currentUser.countryName 				);
					hpf.AddParam ( currentUser.pubavatar 				);
					hpf.AddParam ( currentUser.privavatar 				);
					// UnsatisfiedLinkError is swallowed, so login still completes when the native
					// method cannot be linked.
					try { HubConstant.callHubAddUserData(hpf.GetData(), hpf.GetDataCount());	} catch( UnsatisfiedLinkError e ) { }
					// Success is reported with 0, and onFail reports -1.
					HubConstant.postHandlerForCallback(CSHubType.HubCommandType.HubCommandType_Login, 0);
				}
				
				@Override
				public void onFail(Object returnObj, String code, final String message) {
					
					runOnUiThread( new Runnable() {
						
						@Override
						public void run() {
							UIAssistance.dismissProgressDialog();
							UIAssistance.showToast( getParent(), message );
							
							targetViewFinal.setEnabled(true);
							pwET.setText("");
						}
					});

					InputMethodManager mgr = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
					// After a failure the password field is cleared and the soft keyboard is
					// requested for it.
					mgr.showSoftInput( pwET, InputMethodManager.SHOW_IMPLICIT );

					HubConstant.postHandlerForCallback(CSHubType.HubCommandType.HubCommandType_Login, -1);
				}
			} );
			
			// The password is stored in HubConstant before the request is sent.
			HubConstant.setJoinTempPassword(pw);
			CSHubInternal.log( "mj", "setJoinTempPassword in ActivityLogin");
			asyncLogin.request(id, pw);
		}
	}

	public void clickBtnJoin( View v ) {
		
		Dashboard.openJoinPage(this);
	}

	public void clickForgetPassword( View targetView ) {
		
		// Opens the forgot-password address from HubConstant with an ACTION_VIEW intent.
		Intent i = new Intent("android.intent.action.VIEW");  
		Uri u = Uri.parse( HubConstant.HubGetForgotURL() ); 
		i.setData(u); 
		startActivity(i);
	}

	@Override
	void handleActivityResult(int requestCode, int resultCode, Intent intent) {
	}

	@Override
	protected void onDestroy() {
		
		idET = null;
		pwET = null;
		
		hub_version = null;
		hub_login_window = null;
		
		// The field references are cleared, then the whole view tree is passed to
		// Util.recursiveRecycle before super.onDestroy.
		Util.recursiveRecycle( getWindow().getDecorView() );
		super.onDestroy();
	}
}
