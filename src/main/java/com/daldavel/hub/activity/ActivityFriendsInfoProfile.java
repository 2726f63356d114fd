/*
 * Shows another user's profile: onCreate binds the views and wires the click handlers, then
 * refreshProfile shows a cancellable loading dialog and sends an async profile request for the uid
 * in the "user" intent extra. Its success callback stores the returned user, fetches the avatar
 * through the CSHubInternal main handler, and posts UI passes that fill the header, grow the two
 * list views by row count and pick the friend-button state. The add and delete buttons switch the
 * button flipper to its progress child, send a friend request or a removal, and switch it back to
 * a result child from their callbacks on the UI thread. The user field is set only by a successful
 * profile load, and both button handlers read its uid.
 */
package com.daldavel.hub.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavel.hub.api.CSHubType;
import com.daldavel.hub.api.async.AsyncDelegateFriendProfile;
import com.daldavel.hub.api.async.AsyncDelegateFriendRequest;
import com.daldavel.hub.api.async.AsyncDelegateFriendRequestAction;
import com.daldavel.hub.api.async.AsyncFriendProfile;
import com.daldavel.hub.api.async.AsyncFriendRequest;
import com.daldavel.hub.api.async.AsyncFriendRequestAction;
import com.daldavel.hub.api.resource.CountryFlag;
import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.FriendsManager;
import com.daldavel.hub.api.resource.GameItem;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.api.ui.Dashboard;
import com.daldavel.hub.api.ui.ViewChanger;
import com.daldavel.hub.httpclient.HttpClient;
import com.daldavel.hub.httpclient.RosemaryHttp;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.internal.UIAssistance;
import com.daldavel.hub.util.HubAnimation;
import com.daldavel.hub.util.Util;

import java.util.ArrayList;

public class ActivityFriendsInfoProfile extends Activity { 

	private LinearLayout buttonContainer;
	private TextView navigationTitle;
	private TextView statusBarFriendsList;
	/**
	 * Pixel height added to a list view for each row it gets; onCreate replaces the 76 default
	 * with 52dp in pixels plus 3, so at a density of 2.0 it becomes 104 + 3 = 107, with the float
	 * result truncated by the cast.
	 */
	private int cell_height = 76;
	
	private ListView hub_lv_games;
	private ProfileGamesListViewAdapter profileGamesListViewAdapter;
	
	private ListView hub_lv_friends;
	private ProfileFriendsListViewAdapter profileFriendsListViewAdapter;

	private ImageView hub_iv_profile_avatar;
	private TextView hub_tv_profile_username;
	private TextView hub_tv_profile_comment;
	private ImageView hub_iv_profile_bloodtype;
	private ImageView hub_iv_profile_status;
	private ImageView hub_iv_profile_country;
	private ImageView hub_iv_profile_gender;
	
	private ImageButton hub_btn_add_friend;
	private ImageButton hub_btn_delete_friend;

	/**
	 * Set from the FriendsManager when the profile loads; it chooses between the private and
	 * public avatar URL.
	 */
	private boolean isFriend = false;
	
	/**
	 * Each shows child 0 for a count of zero, child 1 for one to three and child 2 for more than
	 * three, chosen in the profile success callback.
	 */
	private ViewChanger vf_hub_lv_games;
	private ViewChanger vf_hub_lv_friends;

	/**
	 * Profile returned by the load, not the parcel from the intent; the add and delete handlers
	 * send its uid.
	 */
	private User user;
	
	// Child indices of hub_friend_btn_flipper
	private final int TYPE_BTN_PROGRESS = 0;
	private final int TYPE_BTN_ADD = 1;
	private final int TYPE_BTN_DELETE = 2;
	private final int TYPE_BTN_ME = 3;
	/**
	 * Shows exactly one of the four children above, so only one button state is visible at a time.
	 */
	private ViewChanger hub_friend_btn_flipper;


	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);

		cell_height = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 52,
				getResources().getDisplayMetrics())
				+ 3;	
		
		

		setContentView(Resource.R("R.layout.hub_activity_friends_info_profile"));
		Dashboard.registerActivity(this);

		navigationTitle = (TextView) findViewById(Resource.R("R.id.navigationTitle"));
		statusBarFriendsList = (TextView) findViewById(Resource.R("R.id.statusBarFriendsList"));
		buttonContainer = (LinearLayout) findViewById(Resource.R("R.id.customButtonContainer"));
		
		hub_lv_games = (ListView) findViewById(Resource.R("R.id.hub_lv_games"));		
		hub_lv_friends = (ListView) findViewById(Resource.R("R.id.hub_lv_friends"));

		hub_iv_profile_avatar = (ImageView) findViewById(Resource.R("R.id.hub_iv_profile_avatar"));
		hub_tv_profile_username = (TextView) findViewById(Resource.R("R.id.hub_tv_profile_username"));
		hub_tv_profile_comment  = (TextView) findViewById(Resource.R("R.id.hub_tv_profile_comment"));
		hub_iv_profile_bloodtype = (ImageView) findViewById(Resource.R("R.id.hub_iv_profile_bloodtype"));
		hub_iv_profile_status = (ImageView) findViewById(Resource.R("R.id.hub_iv_profile_status"));
		hub_iv_profile_country = (ImageView) findViewById(Resource.R("R.id.hub_iv_profile_country"));
		hub_iv_profile_gender = (ImageView) findViewById(Resource.R("R.id.hub_iv_profile_gender"));
		
		
		hub_btn_add_friend = (ImageButton) findViewById(Resource.R("R.id.hub_btn_add_friend"));
		hub_btn_delete_friend = (ImageButton) findViewById(Resource.R("R.id.hub_btn_delete_friend"));
		
		vf_hub_lv_games = (ViewChanger) findViewById(Resource.R("R.id.vf_hub_lv_games"));
		vf_hub_lv_friends = (ViewChanger) findViewById(Resource.R("R.id.vf_hub_lv_friends"));
		
		hub_friend_btn_flipper = (ViewChanger) findViewById(Resource.R("R.id.hub_friend_btn_flipper"));	
		
		// Both adapters start empty and are attached to their list views only after the profile
		// rows are added.
		profileGamesListViewAdapter = new ProfileGamesListViewAdapter(this);		
		profileFriendsListViewAdapter = new ProfileFriendsListViewAdapter(this);		
		
		
		

		
		// A tapped row is resolved through the adapter's getItem at that position, so it depends
		// on the adapter order matching the list rows.
		hub_lv_games.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GameItem gameItem = profileGamesListViewAdapter.getItem(position);
				Dashboard.startInfoGamePage(ActivityFriendsInfoProfile.this, gameItem);
			}
		});
		
		hub_lv_friends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {						
				User user = profileFriendsListViewAdapter.getItem(position);							
				Dashboard.startInfoProfilePage(ActivityFriendsInfoProfile.this, user);																							
			}
		});
		

		hub_btn_add_friend.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The progress child replaces the add button while the request runs, so it cannot
				// be pressed twice.
				hub_friend_btn_flipper.setDisplayedChild(TYPE_BTN_PROGRESS);										
				FriendsManager friendsManager = CSHubInternal.getInstance().getCurrentUser().getFriendsManager();						
				friendsManager.requestMakeFriend(user.uid,new AsyncFriendRequest(ActivityFriendsInfoProfile.this,new AsyncDelegateFriendRequest(){										
					
					public void onSuccess(String opponentuid) {						
						CSHubInternal.log("mj", "onSuccess");							
						
						// View changes are posted through runOnUiThread so they run on the UI
						// thread whichever thread delivers the callback.
						runOnUiThread(new Runnable(){

							public void run() {
								hub_friend_btn_flipper.setDisplayedChild(TYPE_BTN_DELETE);
								UIAssistance.showToast(ActivityFriendsInfoProfile.this, getString(Resource.R("R.string.HUB_FRIENDS_INFO_PROFILE_REQUEST_FRIEND_SUCCESS")));								
							}							
						});
												
					}										
					public void onFail(Object returnObj, String code,										
							String message) {
						CSHubInternal.log("mj", "onFail");
						
						runOnUiThread(new Runnable(){
							public void run() {
								// A failed request brings the add button back so the user can
								// retry.
								hub_friend_btn_flipper.setDisplayedChild(TYPE_BTN_ADD);
								UIAssistance.showToast(ActivityFriendsInfoProfile.this, getString(Resource.R("R.string.HUB_FRIENDS_INFO_PROFILE_REQUEST_FRIEND_FAIL")));								
							}							
						});
										
					}
					public void onAlreadyRequestFriendToMe(String opponentuid, String friendtype) {						
						CSHubInternal.log("mj", "onAlreadyRequestFriendToMe");		
						
						FriendsManager friendsManager = CSHubInternal.getInstance().getCurrentUser().getFriendsManager();
						
						if (friendtype.equals("game_friends") == true){							
							
						}
						else if (friendtype.equals("other_friends") == true){
							
						}
						
						
						// Ends in the delete child, the same visible state as a successful
						// request.
						runOnUiThread(new Runnable(){

							public void run() {
								hub_friend_btn_flipper.setDisplayedChild(TYPE_BTN_DELETE);
								UIAssistance.showToast(ActivityFriendsInfoProfile.this, getString(Resource.R("R.string.HUB_FRIENDS_INFO_PROFILE_REQUEST_FRIEND_ALREADY_FROM_YOU_TO_ME")));								
							}							
						});						
					}
					public void onAlreadyRequestFriendToYou(String opponentuid) {
						CSHubInternal.log("mj", "onAlreadyRequestFriendToYou");
						
						runOnUiThread(new Runnable(){

							public void run() {
								// The add child is shown again and only the toast differs from a
								// failure.
								hub_friend_btn_flipper.setDisplayedChild(TYPE_BTN_ADD);
								UIAssistance.showToast(ActivityFriendsInfoProfile.this, getString(Resource.R("R.string.HUB_FRIENDS_INFO_PROFILE_REQUEST_FRIEND_ALREADY_FROM_ME_TO_YOU")));								
							}							
						});
					}
					
				}));
			}			
		});

		
		hub_btn_delete_friend.setOnClickListener(new View.OnClickListener(){

			public void onClick(View arg0) {
				hub_friend_btn_flipper.setDisplayedChild(TYPE_BTN_PROGRESS);
				
				// The action object is built first and sent at the end of this handler with the
				// Remove action type.
				AsyncFriendRequestAction asyncFriendRequestAction = new AsyncFriendRequestAction(ActivityFriendsInfoProfile.this,new AsyncDelegateFriendRequestAction(){

					public void onSuccess(
							String opponentuid,
							CSHubType.HubFriendRequestActionType actionType) {						
						
						runOnUiThread(new Runnable(){

							public void run() {
								// After a removal the add button returns; a failure below restores
								// the delete button instead.
								hub_friend_btn_flipper.setDisplayedChild(TYPE_BTN_ADD);
								UIAssistance.showToast(ActivityFriendsInfoProfile.this,getString(Resource.R("R.string.HUB_FRIENDS_INFO_PROFILE_DELETE_FRIEND_SUCCESS")));								
							}							
						});						
						
						
						
					}

					public void onFail(Object returnObj, String code,
							String message) {						
						runOnUiThread(new Runnable(){
							public void run() {
								hub_friend_btn_flipper.setDisplayedChild(TYPE_BTN_DELETE);
								UIAssistance.showToast(ActivityFriendsInfoProfile.this, getString(Resource.R("R.string.HUB_FRIENDS_INFO_PROFILE_DELETE_FRIEND_FAIL")));
							}							
						});						
					}

					// Neither of the two "already" outcomes shows a toast; both restore the delete
					// child.
					public void onAlreadyCancelBeforeAccept(
							String opponentuid,
							CSHubType.HubFriendRequestActionType actionType) {						
						runOnUiThread(new Runnable(){
							public void run() {
								hub_friend_btn_flipper.setDisplayedChild(TYPE_BTN_DELETE);
							}							
						});					
					}

					public void onAlreadyAcceptBeforeCancel(
							String opponentuid,
							CSHubType.HubFriendRequestActionType actionType, String friendType) {						
						runOnUiThread(new Runnable(){
							public void run() {
								hub_friend_btn_flipper.setDisplayedChild(TYPE_BTN_DELETE);								
							}							
						});
					}
				});				

				CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();				
				// Sends the uid of the loaded profile, so it needs refreshProfile to have
				// succeeded.
				asyncFriendRequestAction.request(currentUser, user.uid, CSHubType.HubFriendRequestActionType.HubFriendRequestActionType_Remove);												
			}	
		});	

		// Runs last, once every view and handler is bound.
		refreshProfile();
	}


	public void refreshProfile(){

		// Cancelling the dialog finishes the activity; it is dismissed by the header pass below,
		// by any exception there, or by onFail.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {														
				UIAssistance.showProgressDialog(ProgressDialog.show(ActivityFriendsInfoProfile.this, "", 
						getResources().getString(Resource.R("R.string.HUB_NETWORK_LOADING")), true, true,
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								ActivityFriendsInfoProfile.this.finish();
							}
						}));
			}
		});

		

		AsyncFriendProfile asyncFriendProfile = new AsyncFriendProfile(ActivityFriendsInfoProfile.this ,new AsyncDelegateFriendProfile(){

			public void onSuccess(User tmpUser, ArrayList<User> friends, int friends_count, ArrayList<GameItem> games, int games_count) {			

				// Replaces any earlier value with the profile the server returned; every later
				// step reads this field.
				user = tmpUser;
				isFriend = CSHubInternal.getInstance().getCurrentUser().getFriendsManager().isFriend(user.uid);
				
				// Copied into a final local so the Runnable below can capture it.
				final String avatarUrlCopy;

				// Friends see the private avatar, everyone else the public one
				if (isFriend) {
					avatarUrlCopy = user.privavatar;
				} else {
					avatarUrlCopy = user.pubavatar;
				}

				// Any exception from the fetch is swallowed, leaving the avatar view as it was.
				CSHubInternal.getInstance().getMainHandler().post(new Runnable() {
					@Override
					public void run() {
						try {
							RosemaryHttp rosemaryHttp = HttpClient.getRosemaryHttp();
							final Bitmap bmp_avatar = rosemaryHttp.getCachedBitmap(avatarUrlCopy);

							runOnUiThread(new Runnable() {
								@Override
								public void run() {									
									Bitmap bitmap = null;
									try {
										// A null fetched bitmap ends in a NullPointerException
										// here, at the latest from recycle, and the method returns
										// without touching the view; otherwise the rounded result
										// is shown and the fetched bitmap is recycled.
										bitmap = Util.setRoundedCornerBitmap(bmp_avatar, 11, 2);
										bmp_avatar.recycle();
									} catch (NullPointerException e) {
										return;
									}

									try {
										HubAnimation hubAnimation = new HubAnimation();
										// onDestroy nulls the avatar view, so a fetch that
										// finishes after it lands here and calls finish.
										hubAnimation.startFadeInOutImageView(hub_iv_profile_avatar, bitmap);
									} catch (NullPointerException e) {
										ActivityFriendsInfoProfile.this.finish();
									}
								}
							});
						} catch (Exception e) {

						}
					}
				});

				ActivityFriendsInfoProfile.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						try {

							// "me" shows the ME child, "added" the delete child, and anything
							// else, null included, the add child; the null checks keep equals from
							// throwing.
							if (user.status != null && user.status.equals("me")) {
								hub_friend_btn_flipper.setDisplayedChild(TYPE_BTN_ME);
							} else if (user.status != null && user.status.equals("added")) {
								hub_friend_btn_flipper.setDisplayedChild(TYPE_BTN_DELETE);
							} else {
								hub_friend_btn_flipper.setDisplayedChild(TYPE_BTN_ADD);
							}

						} catch (Exception e) {
							ActivityFriendsInfoProfile.this.finish();
						}
					}
				});

				ActivityFriendsInfoProfile.this.runOnUiThread(new Runnable() {
					public void run() {					

						try {

							navigationTitle.setText(user.nickname);
							// Prepends the nickname to whatever the view already holds, e.g.
							// nickname "abc" and text "'s friends" give "abc's friends".
							statusBarFriendsList.setText(user.nickname + statusBarFriendsList.getText() );					

							hub_tv_profile_username.setText(user.nickname);
							hub_tv_profile_comment.setText(user.comment);							
							
							
							// Null and "U" both map to the unknown image; any value other than A,
							// B, AB or O leaves the image unchanged, and the gender chain below
							// works the same way.
							if (user.bloodtype == null || user.bloodtype.equals("U")) {
								hub_iv_profile_bloodtype.setImageResource(Resource.R("R.drawable.hub_bloodtype_u"));

							} else if (user.bloodtype.equals("A")) {
								hub_iv_profile_bloodtype.setImageResource(Resource.R("R.drawable.hub_bloodtype_a"));
							} else if (user.bloodtype.equals("B")) {
								hub_iv_profile_bloodtype.setImageResource(Resource.R("R.drawable.hub_bloodtype_b"));
							} else if (user.bloodtype.equals("AB")) {
								hub_iv_profile_bloodtype.setImageResource(Resource.R("R.drawable.hub_bloodtype_ab"));
							} else if (user.bloodtype.equals("O")) {
								hub_iv_profile_bloodtype.setImageResource(Resource.R("R.drawable.hub_bloodtype_o"));
							}

							if (user.gender == null || user.gender.equals("U")) {
								hub_iv_profile_gender.setImageResource(Resource.R("R.drawable.hub_gender_u"));
							} else if (user.gender.equals("M")) {
								hub_iv_profile_gender.setImageResource(Resource.R("R.drawable.hub_gender_man"));
							} else if (user.gender.equals("F")) {
								hub_iv_profile_gender.setImageResource(Resource.R("R.drawable.hub_gender_woman"));
							}							
							
							// The flag drawable is looked up from user.countryCode and set as
							// returned.
							BitmapDrawable flagDrawable = CountryFlag.getInstance().getDrawableWithCountry2Code(user.countryCode);
							hub_iv_profile_country.setImageDrawable(flagDrawable);							

							// The status icon is always the "off" image here.
							hub_iv_profile_status.setImageResource(Resource.R("R.drawable.hub_status_off"));

							// Each row is added straight to the adapter's listData and grows the
							// layout height by cell_height, so 3 games at 107 px add 321 px on top
							// of the starting height.
							for (int i = 0; i < games.size(); i++) {
								profileGamesListViewAdapter.listData.add(games.get(i));
								hub_lv_games.getLayoutParams().height += cell_height;
							}

							for (int i = 0; i < friends.size(); i++) {
								profileFriendsListViewAdapter.listData.add(friends.get(i));
								hub_lv_friends.getLayoutParams().height += cell_height;
							}

							
							// Uses the reported total, not the list size: 0 gives child 0, 2 gives
							// child 1 and 5 gives child 2.
							if (games_count == 0) {
								vf_hub_lv_games.setDisplayedChild(0);
							} else if (games_count <= 3) {
								vf_hub_lv_games.setDisplayedChild(1);
							} else {
								vf_hub_lv_games.setDisplayedChild(2);
							}

							if (friends_count == 0) {
								vf_hub_lv_friends.setDisplayedChild(0);
							} else if (friends_count <= 3) {
								vf_hub_lv_friends.setDisplayedChild(1);
							} else {
								vf_hub_lv_friends.setDisplayedChild(2);
							}

							// Set after the data is filled so the lists first draw with every row
							// present.
							hub_lv_games.setAdapter(profileGamesListViewAdapter);
							hub_lv_friends.setAdapter(profileFriendsListViewAdapter);
							
							// The dialog is dismissed here, or on any exception before the
							// activity finishes.
							UIAssistance.dismissProgressDialog();

						} catch (Exception e) {
							// Any failure while filling the views closes the page after freeing
							// the dialog.
							UIAssistance.dismissProgressDialog();
							ActivityFriendsInfoProfile.this.finish();
						}
					}
				});								
			}

			// A failed profile load dismisses the progress dialog and closes the page.
			public void onFail(Object returnObj, String code, String message) {					
				UIAssistance.dismissProgressDialog();
				ActivityFriendsInfoProfile.this.finish();
			}			
		});

		CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();		
		// A local that shadows the field; only its uid is used to pick whose profile to load.
		User user = getIntent().getParcelableExtra("user");		
		String opponentuid = user.uid;		
		// The two trailing 3s are passed through to the request as given.
		asyncFriendProfile.request(currentUser, opponentuid, 3, 3);		
	}	
	@Override
	protected void onResume() {
		super.onResume();		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		CSHubInternal.log("mj", "onKeyDown");
		// Back closes the screen; other keys go on to the system.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Back finishes directly without calling super.
	 */
	@Override
	public void onBackPressed() {
		this.finish();
	}	

	/**
	 * Public with a View parameter, the form of a layout onClick handler; it forwards the intent's
	 * original user parcel, not the loaded profile.
	 */
	public void clickMoreGames(View view) {
		User user = getIntent().getParcelableExtra("user");		
		Intent intent = new Intent(this, ActivityFriendsInfoProfileMoreGames.class);
		intent.putExtra("user", user);
		startActivity(intent);	
		
	}

	/**
	 * Same as clickMoreGames but opens the friends list.
	 */
	public void clickMoreFriends(View view) {
		User user = getIntent().getParcelableExtra("user");
		Intent intent = new Intent(this, ActivityFriendsInfoProfileMoreFriends.class);
		intent.putExtra("user", user);
		startActivity(intent);			
	}
	
	/**
	 * Listeners and adapters are detached before the adapters are destroyed and the references
	 * cleared.
	 */
	@Override
	protected void onDestroy() {																																
		super.onDestroy();	

		CSHubInternal.log("mj", "ActivityFriendsInfoProfile onDestory");
		

		navigationTitle = null;
		statusBarFriendsList = null;
		buttonContainer = null;	
		
		hub_lv_games.setOnItemClickListener(null);
		hub_lv_games.setAdapter(null);
		hub_lv_games = null;
		
		hub_lv_friends.setOnItemClickListener(null);
		hub_lv_friends.setAdapter(null);
		hub_lv_friends = null;
		
		profileGamesListViewAdapter.destroy();
		profileFriendsListViewAdapter.destroy();
		
		profileGamesListViewAdapter = null;
		profileFriendsListViewAdapter = null;
		
		
		hub_iv_profile_avatar  			= null;
		hub_tv_profile_username  		= null;
		hub_tv_profile_comment  		= null;
 		hub_iv_profile_bloodtype 		= null;
 		hub_iv_profile_status  			= null;
 		hub_iv_profile_country  		= null;
 		hub_iv_profile_gender  			= null;			
		
		hub_btn_add_friend.setOnClickListener(null);
		hub_btn_add_friend = null;
		
		hub_btn_delete_friend.setOnClickListener(null);
		hub_btn_delete_friend = null;
		
		vf_hub_lv_games = null;
		vf_hub_lv_friends = null;
		
		user = null;
		
		
		// Recycles the whole view tree last, once every listener and adapter has been detached.
		Util.recursiveRecycle(getWindow().getDecorView());				
	}

	/**
	 * Item ids 0 and 1 are HOME and EXIT; icons are set by position, which matches because the
	 * items are added in that order.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean isOk = super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, 0, 0, "HOME");	
		menu.add(Menu.NONE, 1, 1, "EXIT");		

		menu.getItem(0).setIcon(android.R.drawable.ic_menu_slideshow);
		menu.getItem(1).setIcon(android.R.drawable.ic_menu_send);		
		return isOk;
	}
	
	/**
	 * Id 0 only goes home, id 1 goes home and then closes the Dashboard, and any other id is
	 * passed to super.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isOk = false;
		
		switch (item.getItemId()) {
			case 0: 
				
				CSHubInternal.log("mj", "onOptionsItemSelected goHome");
				Dashboard.goHome();
				isOk = true;
				break;
			case 1:
				Dashboard.goHome();
				Dashboard.close();
				isOk = true;
				break;			
			default:
				isOk = super.onOptionsItemSelected(item);
		}
				
		return isOk;
	}
}
