/*
 * Links the current hub user's Twitter account through OAuth and shows the account's followers,
 * split into hub members and people who can be invited. onStart restores a stored access token on
 * a worker thread and runs loginProcess. clickLogin gets a request token and opens the browser,
 * and onNewIntent trades the callback's verifier for an access token, stores it and also runs
 * loginProcess. loginProcess verifies the credentials, registers the Twitter id with the hub and
 * calls getFriendsList, which fills two list views sized to their rows. Member rows act through
 * requestAction; invite rows and the post button open msgPopup, which posts a status. The twitter
 * instance, rqToken and both adapters are shared between the UI thread and these worker threads.
 */
package com.daldavel.hub.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.LocalStorage;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.internal.UIAssistance;
import com.daldavel.hub.rosemary.RosemaryWSFriend;

import java.util.ArrayList;
import java.util.HashMap;

import twitter4j.IDs;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class ActivitySearchFriendsTwitter extends Activity {
	private TextView hub_footer_member;
	private TextView hub_footer_social;
	
	private Button hub_btn_login;
	private Button hub_btn_logout;
	private Button hub_btn_post;
	private LinearLayout hub_social_body;
	
	private ListView hub_lv_friend_member;
	private ListView hub_lv_friend_invite;
	private FriendRequestListViewAdapter hub_lv_friend_member_adapter;
	private FriendRequestListViewAdapter hub_lv_friend_invite_adapter;
	
	private ImageView hub_social_icon;
	private TextView hub_social_name;
	private TextView hub_social_comment;
	
	private static int cell_height=76;
	
	//------------- Account Information -------------------------------
	public static String consumerKey = "YOUR_TWITTER_CONSUMER_KEY";
	public static String consumerSecret = "YOUR_TWITTER_CONSUMER_SECRET";
	/**
	 * onNewIntent handles only intents whose data URI has this scheme, and clickLogin sends this
	 * URI's string form as the OAuth callback.
	 */
	public static Uri CALLBACK_URL = Uri.parse("com2ushub://twitter"); // callback url
	//-----------------------------------------------------------------
	
	private Twitter twitter;
	/**
	 * Written by clickLogin's worker thread and read by onNewIntent's, so the verifier exchange
	 * depends on the clickLogin that started the browser flow.
	 */
	private RequestToken rqToken;
	/**
	 * Enforced on the post dialog's field by a LengthFilter and shown in its counter as "n/140".
	 */
	private final int MAXMSGLENGTH = 140;
	
	// local storage
	private final String ACTOKEN = "acToken";
	private final String ACTOKENSECRET = "acTokenSecret";
	
	/**
	 * Set only in onNewIntent; onStart builds its own local AccessToken from storage.
	 */
	private AccessToken acToken;
	
	private Status status = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 52dp in pixels plus 3, truncated by the cast: 107 on a density-2.0 screen (52 × 2 + 3)
		// and 81 at 1.5 (78 + 3); getFriendsList grows each list view by this amount per row.
		cell_height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52.0F, getResources().getDisplayMetrics()) + 3;
		
		setContentView(Resource.R("R.layout.hub_activity_search_friends_twitter"));

		hub_footer_member = (TextView)findViewById(Resource.R("R.id.hub_footer_member"));
		hub_footer_social = (TextView)findViewById(Resource.R("R.id.hub_footer_social"));
		
		hub_btn_login = (Button)findViewById(Resource.R("R.id.hub_btn_login"));
		hub_btn_logout = (Button)findViewById(Resource.R("R.id.hub_btn_logout"));
		hub_btn_post = (Button)findViewById(Resource.R("R.id.hub_btn_post"));		
		hub_social_body = (LinearLayout)findViewById(Resource.R("R.id.hub_social_body"));
		
		hub_lv_friend_member = (ListView)findViewById(Resource.R("R.id.hub_lv_friend_member"));
		hub_lv_friend_invite = (ListView)findViewById(Resource.R("R.id.hub_lv_friend_invite"));
		// Both adapters inflate the same row layout; getFriendsList passes each row's own state to
		// add.
		hub_lv_friend_member_adapter = new FriendRequestListViewAdapter(this,FriendRequestListViewAdapter.STATE_REQUEST,Resource.R("R.layout.hub_item_friend_request_to_you_cell"));
		hub_lv_friend_invite_adapter = new FriendRequestListViewAdapter(this,FriendRequestListViewAdapter.STATE_INVITE,Resource.R("R.layout.hub_item_friend_request_to_you_cell"));
		hub_lv_friend_member.setAdapter(hub_lv_friend_member_adapter);
		hub_lv_friend_invite.setAdapter(hub_lv_friend_invite_adapter);
		hub_lv_friend_member
			.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {				
				}
			});
		hub_lv_friend_invite
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {				}
		});
		
		hub_social_icon = (ImageView)findViewById(Resource.R("R.id.hub_social_icon"));
		hub_social_name = (TextView)findViewById(Resource.R("R.id.hub_social_name"));
		hub_social_comment = (TextView)findViewById(Resource.R("R.id.hub_social_comment"));

		// The consumer key pair is set once here; onStart and onNewIntent later set the access
		// token on this same instance.
		twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(consumerKey, consumerSecret);
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// onStart already runs on the UI thread, so the dialog shows at once; it cannot be
		// cancelled and stays until loginProcess or the catch below dismisses it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UIAssistance.showProgressDialog(ProgressDialog.show(ActivitySearchFriendsTwitter.this,"", ActivitySearchFriendsTwitter.this.getResources().getString(Resource.R("R.string.HUB_NETWORK_LOADING")),true,false,null));
			}
		});
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Any exception while reading or applying the stored token, or one that
					// escapes loginProcess, lands in the catch below, which shows the logged-out
					// state and dismisses the dialog.
					HashMap<String, String> kvp = LocalStorage.getHashDataValueWithKey(ActivitySearchFriendsTwitter.this, ACTOKEN, ACTOKENSECRET);
					AccessToken accessToken = new AccessToken(kvp.get(ACTOKEN), kvp.get(ACTOKENSECRET));
					twitter.setOAuthAccessToken(accessToken);
					
					loginProcess();
				} catch (Exception e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hub_social_body.setVisibility(View.GONE);
							hub_btn_login.setVisibility(View.VISIBLE);
							hub_btn_logout.setVisibility(View.GONE);
							hub_btn_post.setVisibility(View.GONE);
							UIAssistance.dismissProgressDialog();
						}
					});
				} 
			}
		}).start();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		Uri uri = intent.getData();
		if (uri != null&&CALLBACK_URL.getScheme().equals(uri.getScheme())) {
			// The verifier arrives as the oauth_verifier query parameter of the callback URI.
			final String oauth_verifier = uri.getQueryParameter("oauth_verifier");
			// As in onStart, the Twitter and hub calls run off the UI thread. Android runs onStart
			// (whose thread, with no token stored yet, shows the logged-out state at once) before
			// this method when the browser sends the user back; loginProcess shows the logged-in
			// state after its network calls, so it comes last.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The request token from clickLogin plus the verifier yield the access
						// token; saving it lets the next onStart log in without the browser.
						acToken = twitter.getOAuthAccessToken(rqToken, oauth_verifier);
						
						HashMap<String, String> kvp = new HashMap<String, String>();
						kvp.put(ACTOKEN, acToken.getToken());
						kvp.put(ACTOKENSECRET, acToken.getTokenSecret());
						LocalStorage.setHashValueWithKey(ActivitySearchFriendsTwitter.this, kvp);
						
						loginProcess();
						
					} catch (TwitterException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	
	/**
	 * Runs on a worker thread because every Twitter and hub call in it goes over the network.
	 * verifyCredentials confirms the token and returns the user whose id is registered with the
	 * hub under "twitter"; getFriendsList then fills the lists. A TwitterException skips the
	 * remaining steps of the try.
	 */
	private void loginProcess() {
		try {
			final User user = twitter.verifyCredentials();
			CSHubInternal.log("mj","Login Process : "+user.getId()+" / " +user.getScreenName()+" / "+user.getName());
			CSHubInternal.log("mj","Avatar : "+user.getProfileImageURL().toString());
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					hub_social_name.setText(user.getName());
					hub_social_comment.setText("@"+user.getScreenName());
				}
			});
			
			RosemaryWSFriend rosemaryWSFriend = new RosemaryWSFriend();
			CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
			rosemaryWSFriend.friendRegisterAccount(currentUser, String.valueOf(user.getId()), "twitter");
			getFriendsList();
		} catch (TwitterException e) {
		}
		
		// Reached after the try even when a TwitterException was caught, so the progress dialog
		// from onStart is dismissed either way.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UIAssistance.dismissProgressDialog();
				hub_social_body.setVisibility(View.VISIBLE);
				hub_btn_login.setVisibility(View.GONE);
				hub_btn_logout.setVisibility(View.VISIBLE);
				hub_btn_post.setVisibility(View.VISIBLE);
			}
		});
	}
	
	private void logoutProcess() {
		// With the keys removed, the next onStart finds no token and shows the login button.
		LocalStorage.removeDataValueWithKey(this, ACTOKEN, ACTOKENSECRET);
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hub_social_body.setVisibility(View.GONE);
				hub_btn_login.setVisibility(View.VISIBLE);
				hub_btn_logout.setVisibility(View.GONE);
				hub_btn_post.setVisibility(View.GONE);
			}
		});
		// Called from clickLogout on the UI thread, so the visibility changes above run before the
		// activity finishes.
		finish();
	}
	
	/**
	 * getFollowersIDs with cursor -1 returns the first page of follower ids, and each id then
	 * takes its own showUser call. The ids are joined with "|", for example 11, 22 and 33 give
	 * "11|22|33". friendSearch sends that key with the type "twitter", and the reply's
	 * "registeredusers" entry holds the hub members found.
	 */
	private void getFriendsList() {
		try {
			CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
			IDs result = twitter.getFollowersIDs(-1L);
			long[] ids = result.getIDs();
			ArrayList<com.daldavel.hub.api.resource.User> userListOfTwitter = new ArrayList<com.daldavel.hub.api.resource.User>();
			StringBuffer searchKey = new StringBuffer();
			CSHubInternal.log("mj","ids length : "+ids.length);
			for(int i=0;i<ids.length;i++){
				User user = twitter.showUser(ids[i]);
				CSHubInternal.log("mj","ids : "+ids[i]+" name : "+user.getName()+" name : @"+user.getScreenName());
				searchKey.append(String.valueOf(ids[i])+"|");
				
				com.daldavel.hub.api.resource.User _user = new com.daldavel.hub.api.resource.User();
				// Twitter rows keep the Twitter id in uid, which is what the merge below compares
				// with each hub entry's email.
				_user.pubavatar = user.getProfileImageURL().toString();
				_user.nickname = user.getName();
				_user.comment = "@"+user.getScreenName();
				_user.uid = String.valueOf(user.getId());
				userListOfTwitter.add(_user);
			}
			// drop the trailing "|" separator
			if(searchKey.length()>0)
				searchKey.deleteCharAt(searchKey.length()-1);
			
			RosemaryWSFriend rosemaryWSFriend = new RosemaryWSFriend();
			HashMap<String, Object> returnObj = rosemaryWSFriend.friendSearch(currentUser, "twitter", searchKey.toString());
			final ArrayList<com.daldavel.hub.api.resource.User> userListOfHub = (ArrayList<com.daldavel.hub.api.resource.User>) returnObj.get("registeredusers");
			
			// Twitter users who are already hub members are moved out of the invite list: a hub
			// entry's email holds the Twitter id it was found by (its uid is the hub's).
			// Decrementing i after remove keeps the next element from being skipped. Each hub
			// entry's nickname gets the Twitter name appended, for example "Kim ( Kim T ) ".
			for(int i=0;i<userListOfTwitter.size();i++){
				for(int j=0;j<userListOfHub.size();j++){
					if(userListOfTwitter.get(i).uid.equals(userListOfHub.get(j).email)){
						userListOfHub.get(j).nickname += " ( "+userListOfTwitter.get(i).nickname+" ) ";
						userListOfTwitter.remove(i);
						i--;
						break;
					}
				}
			}
			
			// The lists are filled on the UI thread, afresh each time (onStart loads them again
			// when the screen comes back).
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Member rows hide hub_footer_social and invite rows hide hub_footer_member;
					// neither footer is made visible again here.
					if(userListOfHub.size()>0)
						hub_footer_social.setVisibility(View.GONE);
					if(userListOfTwitter.size()>0)
						hub_footer_member.setVisibility(View.GONE);
					hub_lv_friend_member_adapter.clear();
					hub_lv_friend_invite_adapter.clear();
					// Heights restart at 0 and grow by cell_height per row, so three rows on a
					// density-2.0 screen make a list 321 px tall.
					hub_lv_friend_member.getLayoutParams().height = 0;
					hub_lv_friend_invite.getLayoutParams().height = 0;
					for(int i=0;i<userListOfHub.size();i++){
						// These row states are the ones the click handlers below move between; for
						// example, accepting a "requested" row takes it from STATE_DENY_ACCEPT to
						// STATE_ADDED.
						if(userListOfHub.get(i).status.equals("none")){
							hub_lv_friend_member_adapter.add(userListOfHub.get(i),FriendRequestListViewAdapter.STATE_REQUEST);
						}else if(userListOfHub.get(i).status.equals("added")){
							hub_lv_friend_member_adapter.add(userListOfHub.get(i),FriendRequestListViewAdapter.STATE_ADDED);
						}else if(userListOfHub.get(i).status.equals("request")){
							hub_lv_friend_member_adapter.add(userListOfHub.get(i),FriendRequestListViewAdapter.STATE_CANCEL);
						}else if(userListOfHub.get(i).status.equals("requested")){
							hub_lv_friend_member_adapter.add(userListOfHub.get(i),FriendRequestListViewAdapter.STATE_DENY_ACCEPT);
						}
				
						ViewGroup.LayoutParams params = hub_lv_friend_member.getLayoutParams();
						// The same LayoutParams object is changed in place, so the list view's height
						// grows by one cell per user.
						params.height = params.height+cell_height;
					}
					// Notified once, after all rows are added, so the list redraws a single time.
					hub_lv_friend_member_adapter.notifyDataSetChanged();
			
					for(int i=0;i<userListOfTwitter.size();i++){
						// Every follower left after the merge gets an invite row, whose button
						// leads to msgPopup through clickInviteToYou.
						hub_lv_friend_invite_adapter.add(userListOfTwitter.get(i),FriendRequestListViewAdapter.STATE_INVITE);
				
						ViewGroup.LayoutParams params = hub_lv_friend_invite.getLayoutParams();
						params.height = params.height+cell_height;
				
					}
					hub_lv_friend_invite_adapter.notifyDataSetChanged();
				}
			});
		} catch (TwitterException e) {
		}
	}

	public void clickLogin(View view){
		// The request token is a network call, so it is fetched off the UI thread; the browser
		// opens only once it has come.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The callback URI sent here carries the scheme that onNewIntent checks when
					// the browser returns to this activity.
					rqToken = twitter.getOAuthRequestToken(CALLBACK_URL.toString());
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(rqToken.getAuthorizationURL())));
				} catch (TwitterException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	public void clickLogout(View view) {
		logoutProcess();
	}
	
	/**
	 * The member rows' buttons (hub_item_friend_request_to_you_cell, whose tag is the row's
	 * position): request and cancel, and deny and accept for a member who asked me. The row shows
	 * a spinner until the hub answers, then its new state, or its old one and a toast when the
	 * hub refused.
	 */
	public void clickRequestToYou(View v) {
		requestAction((Integer)v.getTag(), null, FriendRequestListViewAdapter.STATE_REQUEST, FriendRequestListViewAdapter.STATE_CANCEL);
	}
	
	public void clickCancelToYou(View v) {
		// Each handler names the state shown before the call and the one shown on success; cancel
		// and deny both return the row to STATE_REQUEST.
		requestAction((Integer)v.getTag(), "cancel", FriendRequestListViewAdapter.STATE_CANCEL, FriendRequestListViewAdapter.STATE_REQUEST);
	}
	
	public void clickDenyToYou(View v) {
		requestAction((Integer)v.getTag(), "deny", FriendRequestListViewAdapter.STATE_DENY_ACCEPT, FriendRequestListViewAdapter.STATE_REQUEST);
	}
	
	public void clickAcceptToYou(View v) {
		requestAction((Integer)v.getTag(), "accept", FriendRequestListViewAdapter.STATE_DENY_ACCEPT, FriendRequestListViewAdapter.STATE_ADDED);
	}
	
	/** action is null for a new request, else what friend_request_action sends. */
	private void requestAction(final int position, final String action, final int before, final int after) {
		// The user is read on the UI thread before the worker starts, while position still indexes
		// the adapter's current rows.
		final com.daldavel.hub.api.resource.User user = hub_lv_friend_member_adapter.getItem(position);
		hub_lv_friend_member_adapter.changeState(position, FriendRequestListViewAdapter.STATE_SPINNER, hub_lv_friend_member);
		new Thread(new Runnable() {
			@Override
			public void run() {
				CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
				RosemaryWSFriend rosemaryWSFriend = new RosemaryWSFriend();
				final HashMap<String, String> returnObj = action != null ? rosemaryWSFriend.friendRequestAction(currentUser, user.uid, action) : rosemaryWSFriend.friendRequest(currentUser, user.uid, "twitter");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Only "100" counts as success; any other result, including a missing one,
						// brings back the before state.
						if ("100".equals(returnObj.get("result"))) {
							hub_lv_friend_member_adapter.changeState(position, after, hub_lv_friend_member);
						} else {
							UIAssistance.showToast(ActivitySearchFriendsTwitter.this, getString(Resource.R("R.string.HUB_FRIENDS_INFO_UPDATE_FAIL")));
							hub_lv_friend_member_adapter.changeState(position, before, hub_lv_friend_member);
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * An invite row's button: the post dialog, with a message to the follower ("@name ...").
	 */
	public void clickInviteToYou(View v) {
		com.daldavel.hub.api.resource.User user = hub_lv_friend_invite_adapter.getItem((Integer)v.getTag());
		// The row's comment is "@screenname", so the prefilled text starts by addressing that
		// follower.
		msgPopup(user.comment + " " + getString(Resource.R("R.string.HUB_FINDFRIENDS_TWITTER_INVITE")));
	}
	
	public void clickPost(View view){
		msgPopup(null);
	}
	
	/**
	 * Builds the post dialog from hub_dialog_post_social. A null message leaves the field empty;
	 * any other message is prefilled, and the counter starts at its length, so a 30-character
	 * message shows "30/140". afterTextChanged rewrites the counter after every edit. The positive
	 * button posts the field's text as a status; the negative button only closes the dialog.
	 */
	public void msgPopup(String message){
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(Resource.R("R.layout.hub_dialog_post_social"), null);
		final EditText et = (EditText)layout.findViewById(Resource.R("R.id.hub_social_message"));
		final TextView hub_social_msg_length = (TextView)layout.findViewById(Resource.R("R.id.hub_social_msg_length"));
		if(message==null)
			hub_social_msg_length.setText("0/"+MAXMSGLENGTH);
		else
			hub_social_msg_length.setText(String.valueOf(message.length())+"/"+MAXMSGLENGTH);
		
		if(message!=null)
			et.setText(message);
		et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAXMSGLENGTH)});
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(et.isFocusable()){
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				Editable editable = et.getText();
				int len = editable.toString().length();
				hub_social_msg_length.setText(String.valueOf(len)+"/"+MAXMSGLENGTH);
			}
		};
		et.addTextChangedListener(watcher);
		
		AlertDialog.Builder aDialog = new AlertDialog.Builder(ActivitySearchFriendsTwitter.this);
		aDialog.setTitle("Post");
		
		aDialog.setView(layout);
		
		aDialog
		.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// updateStatus is a network call, so it runs off the UI thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							final String postString = et.getText().toString();
							twitter.updateStatus(postString);
						} catch (TwitterException e) {
							e.getLocalizedMessage();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
								}
							});
							e.printStackTrace();
						}
					}
				}).start();
				
			}
		})
		.setNegativeButton("취소", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
		aDialog.show();
	}
}
