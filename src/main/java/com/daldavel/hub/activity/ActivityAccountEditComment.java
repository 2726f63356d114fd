/*
 * Edits the user's profile comment, capped at 50 characters with a live counter, and saves it to
 * the account service in a background task. onCreate sets up the filter and counter watcher, then
 * fills in the stored comment. clickBtnSave sends the text with field code "8". On result "100"
 * the task stores it in the shared CurrentUser.comment and returns to ActivityMyInfo in the parent
 * TabGroupActivity with refresh extras; any other result is shown as a toast.
 */
package com.daldavel.hub.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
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

public class ActivityAccountEditComment extends HubActivity
{
	
	TextView editText_comment;
	TextView tv_character;
	
	AsyncTaskForAccountEdit asyncTaskForAccountEdit = null;
	
	
	//  메시지 ////////////////////////////////////////////////////////////////////////

	
	@Override
	protected void onCreate( final Bundle savedInstanceState )  // 최초 Create 되었을때 (onPause 단계로 넘어감)
	{
		super.onCreate( savedInstanceState );
		
		setContentView( Resource.R( "R.layout.hub_activity_account_edit_comment" ) );

		CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
		
		editText_comment = (TextView)findViewById(Resource.R("R.id.editText_comment"));
		tv_character = (TextView)findViewById(Resource.R("R.id.tv_character"));
		// TextView applies input filters in setText as well as while typing, so a stored comment
		// longer than 50 characters is cut to 50 when loaded.
		editText_comment.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
		
		TextWatcher watcher = new TextWatcher()
		{
			@Override
			public void onTextChanged( CharSequence s, int start, int before, int count )
			{
				if( editText_comment.isFocusable() )
					;
			}

			@Override
			public void beforeTextChanged( CharSequence s, int start, int count, int after )
			{

			}

			@Override
			public void afterTextChanged( Editable s )
			{				
				int len = editText_comment.getText().toString().length();

				// The counter shows the current length over the fixed cap, for example 12
				// characters gives "12/50". The literal 50 has to match the LengthFilter.
				tv_character.setText(len +"/"+ "50");
			}
		};

		// The watcher is attached before the stored comment is set, so the counter already
		// reflects the loaded text. A null comment shows as empty text and "0/50".
		editText_comment.addTextChangedListener( watcher );
		
		editText_comment.setText(CSHubInternal.getInstance().getCurrentUser().comment);
		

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
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_BACK :
			{
				onBackPressed();
				return true;
			}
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
			
			// Unlike the blood type screen, back hides the soft keyboard first, using the decor
			// view's window token.
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow( getWindow().getDecorView().getWindowToken(), 0 );
			TabGroupActivity parents = ((TabGroupActivity) getParent());
			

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
	

	
	public void clickBtnSave(View targetView)
	{
		// A second tap while a save is RUNNING is ignored. Otherwise a fresh task is made, since a
		// finished AsyncTask cannot be executed again.
		if( asyncTaskForAccountEdit != null && asyncTaskForAccountEdit.getStatus().equals(AsyncTask.Status.RUNNING))
			return;	
		
		// The text is read at tap time and passed as the task's only argument.
		String comment = editText_comment.getText().toString();
		asyncTaskForAccountEdit = new AsyncTaskForAccountEdit(targetView);
		asyncTaskForAccountEdit.execute(comment);
	}
	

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
			
			targetView.setEnabled(true);
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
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
				// Field code "8" marks this request as a comment change. The other arguments match
				// the blood type screen.
				HashMap<String, String> resultMap = rosemaryWSAccount.setAccountInfoModify(currentUser, "8",str[0],"NOT");
				
				// As on the blood type screen, "result" takes precedence over errorcode/errormsg,
				// and an empty result counts as a failure.
				if(resultMap.containsKey("result"))
				{
					result = resultMap.get("result");
				}
				else if(resultMap.containsKey("errorcode") && resultMap.containsKey("errormsg"))
				{
					result = resultMap.get("errorcode")+" : "+resultMap.get("errormsg");
				}
				
				if(!result.equals("100"))
				{
					if(resultMap.containsKey("resultmsg"))
					{
						// The second "|"-separated token becomes the error message, so resultmsg
						// needs at least two tokens.
						ArrayList<String> tempResults = Util.stringToArrayListByToken(resultMap.get("resultmsg"), "|");
						
						throw new HubException( "99999", tempResults.get(1) );
					}
					else throw new HubException(result);
				}
				else currentUser.comment = str[0];
					
				
			}
			catch ( HubException e )
			{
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
			
			UIAssistance.dismissProgressDialog();
			

			// On success the keyboard is hidden and ActivityMyInfo is reused with refresh=true and
			// target="comment".
			if( result.equals("100") )
			{
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow( getWindow().getDecorView().getApplicationWindowToken(), 0 );


				TabGroupActivity parents = ((TabGroupActivity) getParent());
				Intent intent = new Intent( getParent(), ActivityMyInfo.class );

				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);	//	기존에 만들어진 액티비티이면 새로 만들지 않고 재활용한다.
				intent.putExtra("refresh", true);
				intent.putExtra("target", "comment");
				
				parents.startChildActivity( ActivityMyInfo.class.getSimpleName(), intent );
			}
			else
			{
				UIAssistance.showToast( getParent(), result );
			}

			// Runs on both success and failure.
			targetView.setEnabled(true);
		}		
	}
}
