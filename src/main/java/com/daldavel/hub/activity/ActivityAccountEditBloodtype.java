/*
 * Lets the user pick a blood type from a list dialog, saves it to the account service in the
 * background, then returns to the profile screen. onCreate loads the current user's stored code
 * into the field bloodtype and its label, clickEditBloodtype overwrites both, and clickBtnSave
 * hands the field to AsyncTaskForAccountEdit. On result "100" the task writes the code into the
 * shared CurrentUser and opens ActivityMyInfo in the parent tab group with refresh extras; any
 * other result is shown as a toast. The activity has to run inside a TabGroupActivity, because
 * back navigation, the dialogs and the progress dialog all go through getParent().
 */
package com.daldavel.hub.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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

public class ActivityAccountEditBloodtype extends HubActivity
{
	TextView editText_Bloodtype;
	
	AsyncTaskForAccountEdit asyncTaskForAccountEdit = null;
	
	/**
	 * Read by clickBtnSave and set in onCreate and the dialog. If the stored value is non-null and
	 * not one of the five codes, no onCreate branch matches, so this stays null and the label
	 * keeps its layout text.
	 */
	String bloodtype;	//	A,B,AB,O,U
	
	//  메시지 ////////////////////////////////////////////////////////////////////////
	
	@Override
	protected void onCreate( final Bundle savedInstanceState )  // 최초 Create 되었을때 (onPause 단계로 넘어감)
	{
		super.onCreate( savedInstanceState );
		
		setContentView( Resource.R( "R.layout.hub_activity_account_edit_bloodtype" ) );
		
		CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
		
		editText_Bloodtype = (TextView)findViewById(Resource.R("R.id.editText_Bloodtype"));
		
		// Null and "U" both show the "none" label and are stored here as "U". For example, a user
		// with no blood type gets bloodtype = "U", and a save without picking anything sends "U".
		if(currentUser.bloodtype == null || currentUser.bloodtype.equals("U"))
		{
			editText_Bloodtype.setText(getString(Resource.R("R.string.HUB_ACCOUNTEDIT_BLOODTYPE_TEXT_NONE")));
			bloodtype = "U";
		}
		else if(currentUser.bloodtype != null && currentUser.bloodtype.equals("A"))
		{
			editText_Bloodtype.setText(getString(Resource.R("R.string.HUB_ACCOUNTEDIT_BLOODTYPE_TEXT_A")));
			bloodtype = "A";
		}
		else if(currentUser.bloodtype != null && currentUser.bloodtype.equals("B"))
		{
			editText_Bloodtype.setText(getString(Resource.R("R.string.HUB_ACCOUNTEDIT_BLOODTYPE_TEXT_B")));
			bloodtype = "B";
		}
		else if(currentUser.bloodtype != null && currentUser.bloodtype.equals("AB"))
		{
			editText_Bloodtype.setText(getString(Resource.R("R.string.HUB_ACCOUNTEDIT_BLOODTYPE_TEXT_AB")));
			bloodtype = "AB";
		}
		else if(currentUser.bloodtype != null && currentUser.bloodtype.equals("O"))
		{
			editText_Bloodtype.setText(getString(Resource.R("R.string.HUB_ACCOUNTEDIT_BLOODTYPE_TEXT_O")));
			bloodtype = "O";
		}
	}

	/** 활동이 보여지기 시작할 때 */
	@Override
	protected void onStart()
	{
		super.onStart();
	}

	/** 활동이 onPause후에 재실행될시에 호출된다.  onStart() 후에 호출된다 */
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	/** 다른활동이 실행될시에 호출된다. */
	@Override
	protected void onPause()
	{
		super.onPause();
	}

	/** 사용자의 눈에서 사라질 때 호출된다.  onPause()에 이어서 호출 된다. onRestart()나 onDestroy()가 된다. */
	@Override
	protected void onStop()
	{
		super.onStop();
	}

	/** 사용자가 재시작 하기 위해 준비된다. onStop()후에 호출된다. onStart()가 된다. */
	@Override
	protected void onRestart()
	{
		super.onRestart();
	}

	/** 실제 저장소로 부터 삭제될때 호출된다.  */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	/** onPause 가 실행되기 전에 상태 정보를 저장하기 위해 호출된다. */
	@Override
	protected void onSaveInstanceState( Bundle outState )
	{
		super.onSaveInstanceState( outState );
	}

	/** 오류등이 나서 Acticity 가 리로드 되야 되는 경우 쓰인다.   */
	@Override
	protected void onRestoreInstanceState( Bundle saveInstanceState )
	{
		super.onRestoreInstanceState( saveInstanceState );
	}
	
	/**
	 * Back is consumed and goes through onBackPressed so the tab group, not the system, handles
	 * the move; other keys go on to the system.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_BACK :
			{
				onBackPressed();
				return true;
			}
			// Menu is not consumed: the break leads to the super call, like any other key.
			case KeyEvent.KEYCODE_MENU :
			{
			} break;
					
		}
	    return super.onKeyDown(keyCode, event);
	}
	
	public void onBackPressed() 
	{
			//  서브탭으로 구성된 Acitivity에서 Task 가 바뀌거나 다른 Activity 가 실행 중일때 
			//  2중으로 실행되는 걸 막음.
			if( ((TabGroupActivity) getParent()).isActivityAnimation(this) )
				return;
		
			TabGroupActivity parents = ((TabGroupActivity) getParent());
			

			// Unlike the success path of the save task, no refresh or target extras are set, so a
			// pick that was never saved leaves CurrentUser unchanged.
			Intent intent = new Intent( getParent(), ActivityMyInfo.class );

			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

			parents.startChildActivity( ActivityMyInfo.class.getSimpleName(), intent );
	}

	@Override
	void handleActivityResult( int requestCode, int resultCode, Intent data )
	{
	}

	/*	서브탭 새로 띄웠을때 onCreated 가 다시 호출되는 경우 */
	protected void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);    
	}
	
	public void clickNavigationBack( View view )
	{
		onBackPressed();
	}
	
	/**
	 * 저장 버튼
	 * @param targetView
	 */
	public void clickBtnSave(View targetView)
	{
		// A task runs only if there is none yet or the last one is no longer RUNNING. A new
		// instance is made each time because a finished AsyncTask cannot be executed again.
		if(asyncTaskForAccountEdit == null || !asyncTaskForAccountEdit.getStatus().equals(AsyncTask.Status.RUNNING))
		{
			asyncTaskForAccountEdit = new AsyncTaskForAccountEdit(targetView);
			asyncTaskForAccountEdit.execute(bloodtype);
		}
	}
	
	/**
	 * 혈액형
	 * @param targetView
	 */
	public void clickEditBloodtype(View targetView)
	{
		// The order here must match the switch in onClick. Index 0..3 maps to A, B, AB, O, and
		// index 4 ("none") maps to "U".
		String[] items = new String[]{
										getString(Resource.R("R.string.HUB_ACCOUNTEDIT_BLOODTYPE_TEXT_A")),
										getString(Resource.R("R.string.HUB_ACCOUNTEDIT_BLOODTYPE_TEXT_B")),
										getString(Resource.R("R.string.HUB_ACCOUNTEDIT_BLOODTYPE_TEXT_AB")),
										getString(Resource.R("R.string.HUB_ACCOUNTEDIT_BLOODTYPE_TEXT_O")),
										getString(Resource.R("R.string.HUB_ACCOUNTEDIT_BLOODTYPE_TEXT_NONE"))
										};
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getParent(), android.R.layout.select_dialog_item, items);
		
		// The dialog is built on the parent activity's context, as the progress dialog is.
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(getParent());
		// Passing -1 leaves no item preselected, so the current value is not marked in the list.
		alt_bld.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int item) 
			{
				// The first tap closes the dialog. The choice only changes the field and label;
				// nothing is sent until save.
				dialog.cancel();
				switch (item) 
				{
				case (0):	bloodtype = "A"; break;
				case (1):	bloodtype = "B"; break;
				case (2):	bloodtype = "AB"; break;
				case (3):	bloodtype = "O"; break;
				case (4):	bloodtype = "U"; break;
				}
				
				// The switch always sets one of the five codes, so exactly one branch runs and
				// sets the matching label. For example, item 2 gives "AB" and the AB label.
				if(bloodtype == null || (bloodtype != null && bloodtype.equals("U")))
				{
					editText_Bloodtype.setText(getString(Resource.R("R.string.HUB_ACCOUNTEDIT_BLOODTYPE_TEXT_NONE")));
					bloodtype = "U";
				}
				else if(bloodtype != null && bloodtype.equals("A"))
				{
					editText_Bloodtype.setText(getString(Resource.R("R.string.HUB_ACCOUNTEDIT_BLOODTYPE_TEXT_A")));
					bloodtype = "A";
				}
				else if(bloodtype != null && bloodtype.equals("B"))
				{
					editText_Bloodtype.setText(getString(Resource.R("R.string.HUB_ACCOUNTEDIT_BLOODTYPE_TEXT_B")));
					bloodtype = "B";
				}
				else if(bloodtype != null && bloodtype.equals("AB"))
				{
					editText_Bloodtype.setText(getString(Resource.R("R.string.HUB_ACCOUNTEDIT_BLOODTYPE_TEXT_AB")));
					bloodtype = "AB";
				}
				else if(bloodtype != null && bloodtype.equals("O"))
				{
					editText_Bloodtype.setText(getString(Resource.R("R.string.HUB_ACCOUNTEDIT_BLOODTYPE_TEXT_O")));
					bloodtype = "O";
				}
			}
		});
		
		AlertDialog alert = alt_bld.create();
		alert.show();
	}
	

	/**
	 * The single parameter is the blood type code. The result is "100" on success, or otherwise a
	 * message to show.
	 */
	public class AsyncTaskForAccountEdit extends AsyncTask<String, Integer, String>
	{
		View targetView = null;

		public AsyncTaskForAccountEdit(View view)
		{
			targetView = view;
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			
			// Cancelling re-enables the save button just as completion does.
			targetView.setEnabled(true);
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			// The dialog is indeterminate and cannot be cancelled (true, false). onPostExecute
			// dismisses it through UIAssistance.
			UIAssistance.showProgressDialog(
					ProgressDialog.show( getParent(), "", getResources().getString(Resource.R("R.string.HUB_NETWORK_LOADING")), true, false, null ) );
		}

		@Override
		protected String doInBackground(String... str)
		{
			String result = new String();

			try
			{				
				RosemaryWSAccount rosemaryWSAccount = new RosemaryWSAccount();

				CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
				// Field code "11" is what separates this request from the comment screen's "8".
				// The value is the first execute argument.
				HashMap<String, String> resultMap = rosemaryWSAccount.setAccountInfoModify(currentUser, "11",str[0],"NOT");
				
				// A "result" entry takes precedence. Otherwise errorcode and errormsg are joined,
				// for example "E1 : text". If neither is present, result stays empty, which is not
				// "100" and so goes down the error path.
				if(resultMap.containsKey("result"))
				{
					result = resultMap.get("result");
				}
				else if(resultMap.containsKey("errorcode") && resultMap.containsKey("errormsg"))
				{
					result = resultMap.get("errorcode")+" : "+resultMap.get("errormsg");
				}
				
				// Only the "100" branch writes the new code into the shared CurrentUser. On
				// failure the user object keeps its old value.
				if(!result.equals("100"))
				{
					if(resultMap.containsKey("resultmsg"))
					{
						// resultmsg is split on "|" and the second token becomes the message, so
						// get(1) needs at least two tokens.
						ArrayList<String> tempResults = Util.stringToArrayListByToken(resultMap.get("resultmsg"), "|");
						
						throw new HubException( "99999", tempResults.get(1) );
					}
					else throw new HubException(result);
				}
				else currentUser.bloodtype = str[0];
					
				
			}
			catch ( HubException e )
			{
				// Every HubException thrown above ends here. Its error message becomes the result
				// that onPostExecute shows as a toast.
				result = e.getErrorMessage();				
			}

			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			
			// Dismissed before branching, so the dialog closes on both success and failure.
			UIAssistance.dismissProgressDialog();
			

			// On success the keyboard is hidden and ActivityMyInfo is reused with refresh=true and
			// target="bloodtype", so it knows which field changed.
			if( result.equals("100") )
			{
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow( getWindow().getDecorView().getApplicationWindowToken(), 0 );


				TabGroupActivity parents = ((TabGroupActivity) getParent());
				Intent intent = new Intent( getParent(), ActivityMyInfo.class );

				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);	//	기존에 만들어진 액티비티이면 새로 만들지 않고 재활용한다.
				intent.putExtra("refresh", true);
				intent.putExtra("target", "bloodtype");
				
				parents.startChildActivity( ActivityMyInfo.class.getSimpleName(), intent );
			}
			else
			{
				UIAssistance.showToast( getParent(), result );
			}

			// Runs after either branch, so the button is enabled again whatever the outcome.
			targetView.setEnabled(true);
		}		
	}
}
