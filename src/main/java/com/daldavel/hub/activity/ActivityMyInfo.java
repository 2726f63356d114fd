/*
 * Shows the signed-in user's own profile inside a tab group and lets them open the per-field edit
 * screens, change avatars and log out. onCreate fills the text fields from the shared CurrentUser
 * held by CSHubInternal. When CSHubSettings reports three tabs, it also binds the avatar images,
 * the comment and the game and friend lists, then loads avatars and the profile lists on a
 * background thread. Edit screens report a change by delivering a new intent with "refresh" and a
 * "target" field name, which onNewIntent handles. An avatar change runs pick, then crop, then
 * upload, chained through request codes that handleActivityResult switches on. Most navigation
 * goes through the parent TabGroupActivity, so this activity must be hosted as one of its
 * children.
 */
package com.daldavel.hub.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavel.hub.api.CSHubSettings;
import com.daldavel.hub.api.async.AsyncDelegateFriendProfile;
import com.daldavel.hub.api.async.AsyncDelegateLogout;
import com.daldavel.hub.api.async.AsyncFriendProfile;
import com.daldavel.hub.api.async.AsyncLogout;
import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.GameItem;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.api.ui.Dashboard;
import com.daldavel.hub.api.ui.ViewChanger;
import com.daldavel.hub.api.ui.quickaction.ActionItem;
import com.daldavel.hub.api.ui.quickaction.QuickAction;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.internal.UIAssistance;
import com.daldavel.hub.rosemary.RosemaryWSAccount;
import com.daldavel.hub.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Relies on getParent() being a TabGroupActivity and on its parent being a TabController. The
 * casts in the navigation, dialog and back handlers throw ClassCastException if the activity is
 * hosted any other way.
 */
public class ActivityMyInfo extends HubActivity {
	
	/**
	 * Guards clickBtnLogout so the logout request is sent only once. Nothing in this class sets it
	 * back to false, so later clicks on the same instance are ignored.
	 */
	private boolean isClickedLogout = false;
	
    /**
     * Request codes for the avatar flow. Pick codes 2 and 3 lead to a crop request with code 4
     * (public), pick codes 5 and 6 lead to code 7 (private), and code 1 returns a chosen game
     * character directly.
     */
    public final static int CODE_PUBLIC_AVATAR_PICK_FROM_GAME_CHARACTER = 1;
    public final static int CODE_PUBLIC_AVATAR_PICK_FROM_CAMERA = 2;
    public final static int CODE_PUBLIC_AVATAR_PICK_FROM_ALBUM = 3;
    public final static int CODE_PUBLIC_AVATAR_CROP_FROM_CAMERA = 4;
    public final static int CODE_PRIVATE_AVATAR_PICK_FROM_CAMERA = 5;
    public final static int CODE_PRIVATE_AVATAR_PICK_FROM_ALBUM = 6;
    public final static int CODE_PRIVATE_AVATAR_CROP_FROM_CAMERA = 7;
    /**
     * Localized gender labels, loaded once in onCreate and reused by onNewIntent when the gender
     * field is refreshed.
     */
    private String strMan;
    private String strWoman;
    private String strNotSelected;
    // account
    private TextView editText_username;
    private TextView editText_email;
    private TextView editText_gender;
    private TextView editText_region;
    private TextView editText_phonenumber;
    private TextView editText_birthday;
    private TextView editText_auth;
    private TextView editText_bloodtype;
    private TextView statusBarFriendsList;
    private TextView navigationTitle;
    
    private ImageView iv_private;
    private ImageView iv_public;
    
    private TextView tv_comment;
    private ListView hub_lv_games;
    private ListView hub_lv_friends;
    
    private ImageView nationImage;
    
    
    /**
     * File URI that the camera writes into, set by doTakePhotoAction. For album picks,
     * handleActivityResult overwrites it with the picked image URI before cropping, and the crop
     * branch reads it again to decide whether to delete a capture file.
     */
    private Uri mImageCaptureUri;
    
    /**
     * These adapters exist only when three tabs are configured. onResume checks the tab count and
     * onDestroy checks for null before touching them.
     */
    private ProfileGamesListViewAdapter profileGamesListViewAdapter;
    private ProfileFriendsListViewAdapter profileFriendsListViewAdapter;
    /**
     * refreshProfile switches each of these to child 1, 2 or 3, depending on how many games or
     * friends the profile reports.
     */
    private ViewChanger vf_more_games;
    private ViewChanger vf_more_friends;
    /**
     * Looked up only in the two- and three-tab branches of onCreate, so they stay null for any
     * other tab count.
     */
    private LinearLayout avartar_myinfo_cells;
    private LinearLayout auth_myinfo_cells;
    private LinearLayout profileList_myinfo_cells;
    
    /**
     * The field is static, so the value measured by the most recent onCreate is shared by all
     * instances. The initial 76 applies only until some onCreate has run.
     */
    private static int cell_height = 76;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout set here must contain every view looked up below. An id missing from it
        // yields a null view, and the following setText calls would throw.
        setContentView(Resource.R("R.layout.hub_activity_my_info"));
        
        strMan = getString(Resource.R("R.string.HUB_ACCOUNTEDIT_GENDER_TEXT_MAN"));
        strWoman = getString(Resource.R("R.string.HUB_ACCOUNTEDIT_GENDER_TEXT_WOMAN"));
        strNotSelected = getString(Resource.R("R.string.HUB_ACCOUNTEDIT_GENDER_TEXT_NOT"));
        
        // Row height in pixels: 52 dp converted for the screen density, truncated to an int, plus
        // 3. At density 2.0 this gives 104 + 3 = 107, so three rows later size a list to 321
        // pixels. At density 1.5 it gives 78 + 3 = 81.
        cell_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, this.getResources().getDisplayMetrics()) + 3;
        CSHubInternal.log("mj", "cell height is :" + cell_height);
        
        // load current user information
        CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
        //navigationTitle
        navigationTitle = (TextView) findViewById(Resource.R("R.id.navigationTitle"));
        // Requires a current user to exist when the activity is created, because its fields are
        // read directly here and below.
        navigationTitle.setText(currentUser.nickname);
        // load edit text for account setting 
        editText_username = (TextView) findViewById(Resource.R("R.id.editText_username"));
        // Each of these views only displays a value. Changes are made in the edit screens opened
        // by the click handlers further down.
        editText_email = (TextView) findViewById(Resource.R("R.id.editText_email"));
        editText_gender = (TextView) findViewById(Resource.R("R.id.editText_gender"));
        editText_region = (TextView) findViewById(Resource.R("R.id.editText_region"));
        editText_phonenumber = (TextView) findViewById(Resource.R("R.id.editText_phonenumber"));
        editText_birthday = (TextView) findViewById(Resource.R("R.id.editText_birthday"));
        editText_auth = (TextView) findViewById(Resource.R("R.id.editText_auth"));
        editText_bloodtype = (TextView) findViewById(Resource.R("R.id.editText_bloodtype"));
        statusBarFriendsList = (TextView) findViewById(Resource.R("R.id.statusBarFriendsList"));

        // Holders for the "more" controls under each list. refreshProfile selects their children
        // by index.
        vf_more_games = (ViewChanger) findViewById(Resource.R("R.id.vf_more_games"));
        vf_more_friends = (ViewChanger) findViewById(Resource.R("R.id.vf_more_friends"));
                
        
        // set current user profile
        
        editText_email.setText(currentUser.email);
        
        // "M" and "F" map to the man and woman labels. Any other value, including an empty string,
        // shows the not-selected label. The gender must be non-null, because equals is called on
        // it.
        if(currentUser.gender.equals("M")) 
            editText_gender.setText(strMan);
        else if(currentUser.gender.equals("F"))
            editText_gender.setText(strWoman);
        else
            editText_gender.setText(strNotSelected);
        
        editText_username.setText(currentUser.nickname);
        editText_region.setText(currentUser.countryName);
        editText_phonenumber.setText(currentUser.phonenumber);
        editText_birthday.setText(currentUser.birthday);
        
        
        // A null auth and "0" both show the everyone label; "1" and "2" map to friend-only and
        // none. Any other value leaves whatever text the layout supplied.
        if(currentUser.auth == null || currentUser.auth.equals("0"))
        	editText_auth.setText(getString(Resource.R("R.string.HUB_MYINFO_TEXT_AUTH_EVERYONE")));
        else if(currentUser.auth.equals("1"))
        	editText_auth.setText(getString(Resource.R("R.string.HUB_MYINFO_TEXT_AUTH_FRIENDONLY")));
        else if(currentUser.auth.equals("2"))
        	editText_auth.setText(getString(Resource.R("R.string.HUB_MYINFO_TEXT_AUTH_NONE")));
        
        // A null bloodtype and "U" show the no-bloodtype label. An unknown code leaves the
        // layout's text unchanged.
        if(currentUser.bloodtype == null || currentUser.bloodtype.equals("U"))
        	editText_bloodtype.setText(getString(Resource.R("R.string.HUB_MYINFO_TEXT_BLOODTYPE_NONE")));
        else if(currentUser.bloodtype.equals("A"))
        	editText_bloodtype.setText(getString(Resource.R("R.string.HUB_MYINFO_TEXT_BLOODTYPE_A")));
        else if(currentUser.bloodtype.equals("B"))
        	editText_bloodtype.setText(getString(Resource.R("R.string.HUB_MYINFO_TEXT_BLOODTYPE_B")));
        else if(currentUser.bloodtype.equals("AB"))
        	editText_bloodtype.setText(getString(Resource.R("R.string.HUB_MYINFO_TEXT_BLOODTYPE_AB")));
        else if(currentUser.bloodtype.equals("O"))
        	editText_bloodtype.setText(getString(Resource.R("R.string.HUB_MYINFO_TEXT_BLOODTYPE_O")));
        
        //statusBarFriendsList
        statusBarFriendsList.setText(currentUser.nickname + statusBarFriendsList.getText());
        
        // set Nation Flag Image
        nationImage = (ImageView ) findViewById(Resource.R("R.id.nationImage"));
        // Shows the flag bitmap already held by the current user. onNewIntent repeats this step
        // when the region changes.
        nationImage.setImageDrawable(new BitmapDrawable(currentUser.bmp_flag));
        
        // set show widgets
        if(CSHubSettings.getNumberOfTabs()==2) {
            // Visibility of the extra sections depends on the configured tab count: two tabs hide
            // the avatar, auth and profile-list sections, and three tabs show them. onCreate
            // already runs on the UI thread, so runOnUiThread executes the runnable immediately.
            runOnUiThread(new Runnable(){
                public void run(){
                    avartar_myinfo_cells = (LinearLayout)getWindow().getDecorView().findViewById(Resource.R("R.id.avartar_myinfo_cells"));
                    if(avartar_myinfo_cells != null) avartar_myinfo_cells.setVisibility(View.GONE);
                    auth_myinfo_cells = (LinearLayout)getWindow().getDecorView().findViewById(Resource.R("R.id.auth_myinfo_cells"));
                    if(auth_myinfo_cells != null) auth_myinfo_cells.setVisibility(View.GONE);
                    profileList_myinfo_cells = (LinearLayout)getWindow().getDecorView().findViewById(Resource.R("R.id.profileList_myinfo_cells"));
                    if(profileList_myinfo_cells != null) profileList_myinfo_cells.setVisibility(View.GONE);
                }
            });
        } else if(CSHubSettings.getNumberOfTabs()==3) {
            runOnUiThread(new Runnable(){
                public void run(){
                    avartar_myinfo_cells = (LinearLayout)getWindow().getDecorView().findViewById(Resource.R("R.id.avartar_myinfo_cells"));
                    if(avartar_myinfo_cells != null) avartar_myinfo_cells.setVisibility(View.VISIBLE);
                    auth_myinfo_cells = (LinearLayout)getWindow().getDecorView().findViewById(Resource.R("R.id.auth_myinfo_cells"));
                    if(auth_myinfo_cells != null) auth_myinfo_cells.setVisibility(View.VISIBLE);
                    profileList_myinfo_cells = (LinearLayout)getWindow().getDecorView().findViewById(Resource.R("R.id.profileList_myinfo_cells"));
                    if(profileList_myinfo_cells != null) profileList_myinfo_cells.setVisibility(View.VISIBLE);
                }
            });
            
            // The avatar, comment and list views are bound only in this three-tab branch. Any code
            // that uses them must run only when three tabs are configured.
            iv_private = (ImageView) findViewById(Resource.R("R.id.iv_private"));
            iv_public = (ImageView) findViewById(Resource.R("R.id.iv_public"));
            
            tv_comment = (TextView) findViewById(Resource.R("R.id.tv_comment"));
            
            // The comment is shown here and again when onNewIntent receives a "comment" refresh.
            tv_comment.setText(currentUser.comment);
            
            hub_lv_games = (ListView) findViewById(Resource.R("R.id.hub_lv_games"));
            hub_lv_friends = (ListView) findViewById(Resource.R("R.id.hub_lv_friends"));
            
            profileGamesListViewAdapter = new ProfileGamesListViewAdapter(this);
            profileFriendsListViewAdapter = new ProfileFriendsListViewAdapter(this);
            
            // Both adapters are capped with setMaxCount(3). This matches the 3 and 3 passed in
            // refreshProfile and the threshold of 3 used there to choose the "more" view.
            profileGamesListViewAdapter.setMaxCount(3);
            profileFriendsListViewAdapter.setMaxCount(3);
            hub_lv_games.setAdapter(profileGamesListViewAdapter);
            hub_lv_friends.setAdapter(profileFriendsListViewAdapter);
            
            // Tapping a game row opens its info page through Dashboard, using the adapter item at
            // the tapped position.
            hub_lv_games.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                        long id) {
                    
                    GameItem gameItem = profileGamesListViewAdapter.getItem(position);
                    Dashboard.startInfoGamePage(ActivityMyInfo.this, gameItem);
                }
            });
            
            // Tapping a friend row opens that user's profile page in the same way.
            hub_lv_friends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                        long id) {
                    
                    User user = profileFriendsListViewAdapter.getItem(position);
                    Dashboard.startInfoProfilePage(ActivityMyInfo.this, user);
                }
            });
        }
        
        if(CSHubSettings.getNumberOfTabs()==3){
            
            // Avatar bitmaps are fetched off the main thread and then drawn on it. The profile
            // request is started from this worker thread, and its callbacks post their UI work
            // back with runOnUiThread.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Reads the current user again inside the thread instead of capturing the
                    // outer local.
                    CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
                    final Bitmap priavatar = currentUser.getPriavatarBitmap();
                    final Bitmap pubavatar = currentUser.getPubavatarBitmap();
                     ActivityMyInfo.this.runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            // Both image views were bound in the three-tab branch above, which is
                            // the only case that starts this thread.
                            iv_private.setImageBitmap(Util.setRoundedCornerBitmap(priavatar, 11,2));
                            iv_public.setImageBitmap(Util.setRoundedCornerBitmap(pubavatar, 11,2));                          
                        }
                    });
                    try {
                        // A NullPointerException thrown while starting the profile request is
                        // caught and ignored, so the thread ends quietly.
                        refreshProfile();
                    } catch(NullPointerException e) {}
                   
                }
            }).start();
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        
        // Only logs whether a user is signed in and the activity was opened with "isUILogin".
        // Nothing else depends on the result.
        if(CSHubInternal.getInstance().isUserLoggedIn() && getIntent().getBooleanExtra("isUILogin", false)) {
            CSHubInternal.log("mj", "isUILogin true");
            
        } else {
            CSHubInternal.log("mj", "isUILogin false");
        }
    }
    
    @Override
    protected void onResume() {
        
        super.onResume();
        
        // With no signed-in user, a loading dialog is shown for 3000 ms through the main handler.
        // After that, the login screen is opened inside the tab group.
        if(!CSHubInternal.getInstance().isUserLoggedIn()) {
            
            runOnUiThread(new Runnable() {
                public void run() {
                    // The progress dialog is indeterminate and not cancelable, and uses the parent
                    // activity as its context, as every dialog in this class does.
                    UIAssistance.showProgressDialog(ProgressDialog.show(ActivityMyInfo.this.getParent(), "", getResources().getString(Resource.R("R.string.HUB_NETWORK_LOADING")), true, false, null));
                    CSHubInternal.getInstance().getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            UIAssistance.dismissProgressDialog();
                            
                            // The login screen is opened through the parent TabGroupActivity under
                            // the id "ActivityLogin". The "animation" extra set to "no" is passed
                            // along for the login screen to read.
                            Intent intent = new Intent(ActivityMyInfo.this.getParent(), ActivityLogin.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("animation", "no");
                            ((TabGroupActivity) ActivityMyInfo.this.getParent()).startChildActivity("ActivityLogin", intent);
                        }
                    }, 3000);
                }
                
            });
          
        } else {
            // When a user is signed in and three tabs are configured, the adapters are told to
            // redraw, so rows appended by refreshProfile appear.
            if(CSHubSettings.getNumberOfTabs()==3) {
                runOnUiThread(new Runnable(){
                    public void run(){
                        profileGamesListViewAdapter.notifyDataSetChanged();
                        profileFriendsListViewAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
        
    }
    
    /**
     * Only delegates to the superclass; the same holds for onStop and onRestart below.
     */
    @Override
    protected void onPause() {
        
        super.onPause();
        
    }
    
    @Override
    protected void onStop() {
        
        super.onStop();
        
    }
    
    @Override
    protected void onRestart() {
        
        super.onRestart();
        
    }
    
    @Override
    protected void onDestroy() {
        
        // Drops the references to strings, views and adapters. The adapters are destroyed and
        // detached from their lists, along with the click listeners, before the fields are
        // cleared.
        strMan = null;
        strWoman = null;
        strNotSelected = null;
        
        editText_username = null;
        editText_email = null;
        editText_gender = null;
        editText_region = null;
        editText_phonenumber = null;
        editText_birthday = null;
        editText_auth = null;
        editText_bloodtype = null;
        statusBarFriendsList = null;
        navigationTitle = null;
        
        iv_private = null;
        iv_public = null;
        nationImage = null;
        tv_comment = null;
        mImageCaptureUri = null;
        
        if(profileGamesListViewAdapter!=null)profileGamesListViewAdapter.destroy();
        if(profileFriendsListViewAdapter!=null)profileFriendsListViewAdapter.destroy();
        
        if(hub_lv_games != null) {
            hub_lv_games.setOnItemClickListener(null);
            hub_lv_games.setAdapter(null);
        }
        if(hub_lv_friends != null) {
            hub_lv_friends.setOnItemClickListener(null);
            hub_lv_friends.setAdapter(null);
        }
        
        hub_lv_games = null;
        hub_lv_friends = null;
        profileGamesListViewAdapter = null;
        profileFriendsListViewAdapter = null;
        vf_more_games = null;
        vf_more_friends = null;
        avartar_myinfo_cells = null;
        auth_myinfo_cells= null;
        profileList_myinfo_cells = null;
        
        // Passes the root of the window's view tree to Util.recursiveRecycle before
        // super.onDestroy runs, while the decor view still belongs to this window.
        Util.recursiveRecycle(getWindow().getDecorView());
        
        super.onDestroy();
        
    }
    
    //***************************************************
    // on new Intent is for refresh user account profile 
    //***************************************************
    
    @Override
    protected void onNewIntent(Intent intent) {
        
        super.onNewIntent(intent);
        
        // Edit screens return here with "refresh" set and "target" naming the changed field, and
        // only that field is re-read from CurrentUser. Without "refresh" the intent changes
        // nothing. When "refresh" is true, "target" must be present, because equals is called on
        // it.
        boolean refresh = intent.getBooleanExtra("refresh", false);
        if(refresh){
            
            // load account data
            CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
            
            String target = intent.getStringExtra("target");
            // The targets "email", "phone", "region", "birthday", "gender", "comment", "auth" and
            // "bloodtype" each update one view. "password" matches but does nothing, since no
            // password is displayed. Unknown targets are ignored.
            if(target.equals("email")) editText_email.setText(currentUser.email);
            else if(target.equals("phone")) editText_phonenumber.setText(currentUser.phonenumber);
            else if(target.equals("region")) {
                editText_region.setText(currentUser.countryName);
                // Looks the flag view up again into a local variable instead of using the field,
                // then redraws it from the updated current user.
                ImageView nationImage = (ImageView ) findViewById(Resource.R("R.id.nationImage"));
                nationImage.setImageDrawable(new BitmapDrawable(currentUser.bmp_flag));
            }
            else if(target.equals("password"));
            else if(target.equals("birthday")) editText_birthday.setText(currentUser.birthday);
            else if(target.equals("gender")) {
                if(currentUser.gender.equals("M")) 
                    editText_gender.setText(strMan);
                else if(currentUser.gender.equals("F"))
                    editText_gender.setText(strWoman);
                else
                    editText_gender.setText(strNotSelected);
                    
            }
            else if(target.equals("comment") && CSHubSettings.getNumberOfTabs()==3) {
                // The comment view exists only with three tabs, so a "comment" refresh is ignored
                // otherwise.
                tv_comment.setText(currentUser.comment);
            }
            else if(target.equals("auth")) {
            	
            	// Unlike onCreate, this branch calls equals on auth directly, so auth must be
            	// non-null when this target arrives. The bloodtype branch below has the same
            	// requirement.
            	if(currentUser.auth.equals("0"))
            		editText_auth.setText(getString(Resource.R("R.string.HUB_MYINFO_TEXT_AUTH_EVERYONE")));
                else if(currentUser.auth.equals("1"))
                	editText_auth.setText(getString(Resource.R("R.string.HUB_MYINFO_TEXT_AUTH_FRIENDONLY")));
                else if(currentUser.auth.equals("2"))
                	editText_auth.setText(getString(Resource.R("R.string.HUB_MYINFO_TEXT_AUTH_NONE")));
                
            }
            else if(target.equals("bloodtype")) {
            	
            	if(currentUser.bloodtype.equals("U"))
            		editText_bloodtype.setText(getString(Resource.R("R.string.HUB_MYINFO_TEXT_BLOODTYPE_NONE")));
                else if(currentUser.bloodtype.equals("A"))
                	editText_bloodtype.setText(getString(Resource.R("R.string.HUB_MYINFO_TEXT_BLOODTYPE_A")));
                else if(currentUser.bloodtype.equals("B"))
                	editText_bloodtype.setText(getString(Resource.R("R.string.HUB_MYINFO_TEXT_BLOODTYPE_B")));
                else if(currentUser.bloodtype.equals("AB"))
                	editText_bloodtype.setText(getString(Resource.R("R.string.HUB_MYINFO_TEXT_BLOODTYPE_AB")));
                else if(currentUser.bloodtype.equals("O"))
                	editText_bloodtype.setText(getString(Resource.R("R.string.HUB_MYINFO_TEXT_BLOODTYPE_O")));
                
            }
            
        }
    }
    
    /**
     * Only delegates; the activity writes none of its own state into the bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle saveInstanceState){
        super.onRestoreInstanceState(saveInstanceState);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        // Back is consumed here and routed to onBackPressed. Other keys get the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                
               onBackPressed();
                
                return true;
            default:
                break;
        }
        
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Back closes the whole hub through the grandparent TabController instead of leaving only this
     * child screen.
     */
    @Override
    public void onBackPressed() {
        
        ((TabController) ActivityMyInfo.this.getParent().getParent()).closeHub();
        
    }
    
    //***************************************************
    //****               click listener			   *****
    //***************************************************
    
    public void clickBtnLogout(View v) {
        // doLogout runs before the flag is set. Both run on the UI thread within one click, so a
        // second click is handled only after the flag is true.
        if(!isClickedLogout){
            doLogout();
            isClickedLogout = true;
        }
    }
    
    public void doLogout(){
        
        // Shows the loading dialog, which both logout callbacks dismiss.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UIAssistance.showProgressDialog(ProgressDialog.show(ActivityMyInfo.this.getParent(), "", getResources().getString(Resource.R("R.string.HUB_NETWORK_LOADING")), true, false, null));
            }
        });
        
        // Success and failure both dismiss the dialog and open the login screen with "isLogout"
        // set. Only "errorCode" differs, 0 on success and -1 on failure, so the user ends on the
        // login screen either way.
        AsyncLogout asyncLogout = new AsyncLogout(this, new AsyncDelegateLogout() {

            @Override
            public void onSuccess(User user) {
                ActivityMyInfo.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UIAssistance.dismissProgressDialog();
                        
                        Intent intent = new Intent(ActivityMyInfo.this.getParent(), ActivityLogin.class);
                        intent.putExtra("isLogout", true);
                        intent.putExtra("errorCode", 0);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        ((TabGroupActivity) ActivityMyInfo.this.getParent()).startChildActivity("ActivityLogin", intent);
                    }
                });
            }

            @Override
            public void onFail(Object returnObj, String code, String message) {
                ActivityMyInfo.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UIAssistance.dismissProgressDialog();
                        
                        Intent intent = new Intent(ActivityMyInfo.this.getParent(), ActivityLogin.class);
                        intent.putExtra("isLogout", true);
                        intent.putExtra("errorCode", -1);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        ((TabGroupActivity) ActivityMyInfo.this.getParent()).startChildActivity("ActivityLogin", intent);
                    }
                });
            }
        });
        
        // Starts the logout request. The flow continues only in the callbacks above.
        asyncLogout.request();
    }
    
    public void clickEditPrivateAvatar(View targetView){
        
        // The dialog items are positional: index 0 takes a photo, 1 picks from the gallery and 2
        // copies the public avatar. The switch in onClick depends on this order.
        String[] selection = { getString(Resource.R("R.string.HUB_MYINFO_TEXT_TAKE_A_PHOTO")), getString(Resource.R("R.string.HUB_MYINFO_TEXT_TAKE_A_GALLERY")), getString(Resource.R("R.string.HUB_MYINFO_TEXT_USE_PUBLIC"))};
        
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getParent(), android.R.layout.select_dialog_item, selection);
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(getParent());
        alt_bld.setTitle(getString(Resource.R("R.string.HUB_MYINFO_TEXT_SELECT_PRIVATE")));
        // No item is preselected (-1). Each choice cancels the dialog before starting its action.
        alt_bld.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                dialog.cancel();
                switch(item){
                    case 0:
                        //"Take a photo" selected
                        doTakePhotoAction(CODE_PRIVATE_AVATAR_PICK_FROM_CAMERA);
                        break;
                    case 1:
                        //"Take a gallery" selected
                        doTakeAlbumAction(CODE_PRIVATE_AVATAR_PICK_FROM_ALBUM);
                        break;
                    case 2:
                        //"Use public" selected
                    	doTakePublicAvatar();
                        break;
                }
            }
        });
        AlertDialog alert = alt_bld.create();
        // Show the built AlertDialog!
        alert.show();
        
    }
    public void clickEditPublicAvatar(View targetView){
        
        // Same order as the private dialog, except that index 2 opens the game-character picker.
        String[] selection = { getString(Resource.R("R.string.HUB_MYINFO_TEXT_TAKE_A_PHOTO")), getString(Resource.R("R.string.HUB_MYINFO_TEXT_TAKE_A_GALLERY")), getString(Resource.R("R.string.HUB_MYINFO_TEXT_SELECT_CHARACTER"))};
        
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getParent(), android.R.layout.select_dialog_item, selection);
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(getParent());
        alt_bld.setTitle(getString(Resource.R("R.string.HUB_MYINFO_TEXT_SELECT_PUBLIC")));
        alt_bld.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                dialog.cancel();
                switch(item){
                    case 0:
                        //"Take a photo" selected
                        doTakePhotoAction(CODE_PUBLIC_AVATAR_PICK_FROM_CAMERA);
                        break;
                    case 1:
                        //"Take a gallery" selected
                        doTakeAlbumAction(CODE_PUBLIC_AVATAR_PICK_FROM_ALBUM);
                        break;
                    case 2:
                        //"Select character" selected
                        doTakeGameCharacter();
                        break;
                }
            }
        });
        AlertDialog alert = alt_bld.create();
        // Show the built AlertDialog!
        alert.show();
    }
    public void clickEditComment(View targetView){
        // Each edit handler below opens its screen as a child of the tab group, under an id equal
        // to the screen's class name.
        Intent intent = new Intent(getParent(), ActivityAccountEditComment.class);
        ((TabGroupActivity) getParent()).startChildActivity("ActivityAccountEditComment", intent);
    }
    
    public void clickEditEmail(View targetView){
        
        Intent intent = new Intent(getParent(), ActivityAccountEditEmail.class);
        ((TabGroupActivity) getParent()).startChildActivity("ActivityAccountEditEmail", intent);
    }
    
    public void clickEditPhone(View targetView){
        
        Intent intent = new Intent(getParent(), ActivityAccountEditPhone.class);
        ((TabGroupActivity) getParent()).startChildActivity("ActivityAccountEditPhone", intent);
    }
    
    public void clickEditRegion(View targetView){
        
        Intent intent = new Intent(getParent(), ActivityAccountEditRegion.class);
        ((TabGroupActivity) getParent()).startChildActivity("ActivityAccountEditRegion", intent);
    }
    
    public void clickEditPassword(View targetView){
        
        Intent intent = new Intent(getParent(), ActivityAccountEditPassword.class);
        ((TabGroupActivity) getParent()).startChildActivity("ActivityAccountEditPassword", intent);
    }
    
    public void clickEditBirthday(View targetView){
        
        Intent intent = new Intent(getParent(), ActivityAccountEditBirthday.class);
        ((TabGroupActivity) getParent()).startChildActivity("ActivityAccountEditBirthday", intent);
    }
    
    public void clickEditGender(View targetView){
        
        Intent intent = new Intent(getParent(), ActivityAccountEditGender.class);
        ((TabGroupActivity) getParent()).startChildActivity("ActivityAccountEditGender", intent);
    }
    
    public void clickEditAuth(View targetView){
        
        Intent intent = new Intent(getParent(), ActivityAccountEditAuth.class);
        ((TabGroupActivity) getParent()).startChildActivity("ActivityAccountEditAuth", intent);
    }
    
    public void clickEditBloodtype(View targetView){
        
        Intent intent = new Intent(getParent(), ActivityAccountEditBloodtype.class);
        ((TabGroupActivity) getParent()).startChildActivity("ActivityAccountEditBloodtype", intent);
    }
    
    
    
    //***************************************************
    //****          using Photo Gallery			   *****
    //***************************************************
    private void doTakeGameCharacter(){
        // The intent is built on this activity's context but started from the parent. The result
        // comes back with CODE_PUBLIC_AVATAR_PICK_FROM_GAME_CHARACTER.
        Intent intent = new Intent(this, ActivityAccountEditPubavatar.class);
        ((TabGroupActivity) getParent()).startActivityForResult(intent, CODE_PUBLIC_AVATAR_PICK_FROM_GAME_CHARACTER);
    }
    
    /**
     * Starts a camera capture for either avatar slot. requestCode decides which crop code follows
     * in handleActivityResult.
     */
    private void doTakePhotoAction(int requestCode) {
        
        // call camera
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        
        // A time-based name such as "tmp_12345.jpg" keeps each capture separate. The file is
        // placed in the app's external Pictures directory, which the crop branch checks before
        // deleting.
        String fileName = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        mImageCaptureUri = Uri.fromFile(new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName));
        
        // The URI is kept in mImageCaptureUri because the camera path reads the image from that
        // file rather than from the returned intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        // The "return-data" extra is requested as well, but the flow continues from
        // mImageCaptureUri regardless.
        intent.putExtra("return-data", true);
        
        TabGroupActivity parentActivity = (TabGroupActivity)getParent();
        parentActivity.startActivityForResult(intent, requestCode);
        
    }
    
    private void doTakeAlbumAction(int requestCode) {
        
        // Asks a gallery app for an image. The picked content URI arrives as the data of the
        // result intent.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
        
        TabGroupActivity parentActivity = (TabGroupActivity)getParent();
        parentActivity.startActivityForResult(intent, requestCode);
    }
    
    private void doTakePublicAvatar(){
        
        // Copies the public avatar into the private slot by sending its URL rather than image
        // bytes.
        runOnUiThread(new Runnable() {
            public void run() {
                UIAssistance.showProgressDialog(ProgressDialog.show(ActivityMyInfo.this.getParent(), "", getResources().getString(Resource.R("R.string.HUB_NETWORK_LOADING")), true, false, null));
            }
        });
        
        // The network call runs on a new thread. All view and CurrentUser changes are posted back
        // to the UI thread.
        new Thread(new Runnable() {
        public void run() {
        	
        	final String url = CSHubInternal.getInstance().getCurrentUser().pubavatar;
        	// The URL string's bytes in the default charset are Base64 encoded as the payload. The
        	// MD5 hash is computed over the same raw bytes, not over the encoded text.
        	final byte[] byteArr = url.getBytes();
        	final String data = new String(Util.encodeBase64(byteArr));
        	final String hash = Util.getMD5Hash(byteArr);
        	
        	final CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
            final HashMap<String, String> returnObj = new RosemaryWSAccount().privateAvatarModify(currentUser, "url", data, hash);
                         
            ActivityMyInfo.this.runOnUiThread(new Runnable() {
                public void run() {
                    
                    // Result "100" takes the success path, and "240" shows the
                    // not-a-public-avatar-URL message. Anything else, including a missing "result"
                    // key, shows the offline message. The dialog is dismissed in every case.
                    if(returnObj.containsKey("result") && returnObj.get("result").equals("100")) {
                        
                        // set private avarter bitmap
                        BitmapDrawable bd = (BitmapDrawable) iv_public.getDrawable();
                        iv_private.setImageBitmap(Util.setRoundedCornerBitmap(bd.getBitmap(), 11,2)); 
                        
                        // update current user
                        currentUser.privavatar = returnObj.get("privavatar");
                        currentUser.bmp_privavatar = bd.getBitmap();
                        
                    } else if(returnObj.containsKey("result") && returnObj.get("result").equals("240")) {
                    	
                    	UIAssistance.showToast(getApplicationContext(), getResources().getString(Resource.R("R.string.HUB_MYINFO_TEXT_NOT_PUBLIC_AVARTAR_URL")));
                    	
                    } else {
                        UIAssistance.showToast(getApplicationContext(), getResources().getString(Resource.R("R.string.HUB_ERRORMSG_NETWORK_OFFLINE")));
                    }
                                  
                    UIAssistance.dismissProgressDialog();
                }
            });
            
        }
        }).start();
    }
    
    /**
     * Uploads a cropped image as the private avatar with kind "image". handleActivityResult
     * chooses this method for CODE_PRIVATE_AVATAR_CROP_FROM_CAMERA.
     */
    private void setPrivateAvatarWithBitmap(final Bitmap bitmap){
        
        runOnUiThread(new Runnable() {
            public void run() {
                UIAssistance.showProgressDialog(ProgressDialog.show(ActivityMyInfo.this.getParent(), "", getResources().getString(Resource.R("R.string.HUB_NETWORK_LOADING")), true, false, null));
            }
        });
        
        new Thread(new Runnable() {
        public void run() {
            
            byte[] byteArray = Util.getByteArrFromBitmap(bitmap);
            
            // Scaled to 100x100 whatever the crop size, so a 90x90 crop is enlarged. Only the
            // scaled bytes are encoded and hashed.
            final Bitmap sizeDown = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
            byteArray = Util.getByteArrFromBitmap(sizeDown);
            
            final String data = new String(Util.encodeBase64(byteArray));
            final String hash = Util.getMD5Hash(byteArray);
            final CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
            // On result "100", the reply's "privavatar" entry replaces currentUser.privavatar.
            final HashMap<String, String> returnObj = new RosemaryWSAccount().privateAvatarModify(currentUser, "image", data, hash);
    
                
            ActivityMyInfo.this.runOnUiThread(new Runnable() {
                public void run() {
    
                    if(returnObj.containsKey("result") && returnObj.get("result").equals("100")) {
                        
                        // The view shows the full crop, while CurrentUser keeps the 100x100 copy.
                        // Both updates happen only on result "100".
                        iv_private.setImageBitmap(Util.setRoundedCornerBitmap(bitmap, 11, 2));
                        // update current user
                        currentUser.privavatar = returnObj.get("privavatar");
                        currentUser.bmp_privavatar = sizeDown;
                        
                    } else {
                        UIAssistance.showToast(getApplicationContext(), getResources().getString(Resource.R("R.string.HUB_ERRORMSG_NETWORK_OFFLINE")));
                    }
    
                    UIAssistance.dismissProgressDialog();
                    
                }
            });
        }
        }).start();
    }
    
    /**
     * Public counterpart of setPrivateAvatarWithBitmap: same scaling and encoding, sent through
     * privateAvatarModify with kind "public".
     */
    private void setPublicAvatarWithBitmap(final Bitmap bitmap){
    
        runOnUiThread(new Runnable() {
            public void run() {
                UIAssistance.showProgressDialog(ProgressDialog.show(ActivityMyInfo.this.getParent(), "", getResources().getString(Resource.R("R.string.HUB_NETWORK_LOADING")), true, false, null));
            }
        });
        
        new Thread(new Runnable() {
        public void run() {
            // Bitmap -> byte[]
            byte[] byteArray = Util.getByteArrFromBitmap(bitmap);
            
            final Bitmap sizeDown = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
            byteArray = Util.getByteArrFromBitmap(sizeDown);
            final String data = new String(Util.encodeBase64(byteArray));
            final String hash = Util.getMD5Hash(byteArray);
            final CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
            final HashMap<String, String> returnObj = new RosemaryWSAccount().privateAvatarModify(currentUser, "public", data, hash);
    
    
            ActivityMyInfo.this.runOnUiThread(new Runnable() {
                public void run() {
                    if(returnObj.containsKey("result") && returnObj.get("result").equals("100")) {
                        // Shows and stores the scaled 100x100 bitmap, so the view and CurrentUser
                        // hold the same image.
                        iv_public.setImageBitmap(Util.setRoundedCornerBitmap(sizeDown, 11,2));
                        
                        // update current user
                        currentUser.pubavatar = returnObj.get("privavatar");
                        currentUser.bmp_pubavatar = sizeDown;
                        
                    } else {
                        UIAssistance.showToast(getApplicationContext(), getResources().getString(Resource.R("R.string.HUB_ERRORMSG_NETWORK_OFFLINE")));
                    }
    
                    UIAssistance.dismissProgressDialog();
    
                    
                }
            });
        } 
        }).start();
    }
        
    
    @Override
    void handleActivityResult(int requestCode, int resultCode, Intent intent){
    
        // Cancelled or failed results are ignored, so the avatar flow simply stops at that step.
        if(resultCode != RESULT_OK)
            return;
    
     switch(requestCode) {

     // Shows the picked character's "icon" bytes on the public view only. No upload or CurrentUser
     // change happens in this branch. A NullPointerException, such as from a null result intent,
     // is caught and leaves the view unchanged.
     case CODE_PUBLIC_AVATAR_PICK_FROM_GAME_CHARACTER:
         try {
             intent.getStringExtra("url");
             byte[] iconByte = intent.getByteArrayExtra("icon");
             CSHubInternal.log("mj", "CODE_PUBLIC_AVATAR");
             iv_public.setImageBitmap(Util.setRoundedCornerBitmap(Util.getBitmapFromByteArr(iconByte), 11,2));
         } catch(NullPointerException e) {              
             break;
         }
            break;
    
     // All four pick codes share one path: resolve the image URI, then request a crop of it.
     case CODE_PUBLIC_AVATAR_PICK_FROM_CAMERA:
     case CODE_PRIVATE_AVATAR_PICK_FROM_CAMERA:
     case CODE_PUBLIC_AVATAR_PICK_FROM_ALBUM:
     case CODE_PRIVATE_AVATAR_PICK_FROM_ALBUM:
            // camera results keep the uri given as output
            if(requestCode == CODE_PUBLIC_AVATAR_PICK_FROM_ALBUM
                    || requestCode == CODE_PRIVATE_AVATAR_PICK_FROM_ALBUM) {
                
                // Gallery picks supply their image as the result data.
                mImageCaptureUri = intent.getData();
                
            }
            
            // crop the selected image uri
             Intent cropIntent = new Intent("com.android.camera.action.CROP");
             // Requests a square 90x90 crop returned inline in the "data" extra. For example, a
             // camera pick with code 2 continues as crop code 4, and a gallery pick with code 6
             // continues as code 7.
             cropIntent.setDataAndType(mImageCaptureUri, "image/*");
             cropIntent.putExtra("outputX", 90);
             cropIntent.putExtra("outputY", 90);
             cropIntent.putExtra("aspectX", 1);
             cropIntent.putExtra("aspectY", 1);
             cropIntent.putExtra("scale", true);
             cropIntent.putExtra("return-data", true);
             
             TabGroupActivity parentActivity = (TabGroupActivity)getParent();
             
             CSHubInternal.log("mj", "crop befre : " + requestCode);
             
             // Public pick codes (2, 3) continue as code 4, and private ones (5, 6) as code 7.
             if(requestCode == CODE_PUBLIC_AVATAR_PICK_FROM_ALBUM|| requestCode == CODE_PUBLIC_AVATAR_PICK_FROM_CAMERA )
                 parentActivity.startActivityForResult(cropIntent, CODE_PUBLIC_AVATAR_CROP_FROM_CAMERA);
             else if(requestCode == CODE_PRIVATE_AVATAR_PICK_FROM_ALBUM|| requestCode == CODE_PRIVATE_AVATAR_PICK_FROM_CAMERA )
                 parentActivity.startActivityForResult(cropIntent, CODE_PRIVATE_AVATAR_CROP_FROM_CAMERA);
            
         break;

         case CODE_PUBLIC_AVATAR_CROP_FROM_CAMERA:
         case CODE_PRIVATE_AVATAR_CROP_FROM_CAMERA:
             
             // The cropped bitmap comes from the "data" extra. With no extras nothing is uploaded,
             // but the capture-file cleanup below still runs.
             Bundle extras = intent.getExtras();
             if(extras != null) {
                 Bitmap photo = extras.getParcelable("data");
                 CSHubInternal.log("mj", "respond code : " + requestCode);
                 // Code 4 uploads the crop as the public avatar and code 7 as the private avatar.
                 if(requestCode == CODE_PUBLIC_AVATAR_CROP_FROM_CAMERA)
                     setPublicAvatarWithBitmap(photo);
                 else if(requestCode == CODE_PRIVATE_AVATAR_CROP_FROM_CAMERA)
                     setPrivateAvatarWithBitmap(photo);
     
             }
             
             // only the camera's capture file is ours to delete, never a picked gallery image
             File f = new File(mImageCaptureUri.getPath());     
             if (f.exists() && f.getParentFile().equals(getExternalFilesDir(Environment.DIRECTORY_PICTURES))) f.delete();
    
             break;
     }
    
}

/**
 * Fetches the current user's profile with its game and friend lists, appends the returned rows to
 * the adapters' listData and sizes each list to its row count. It needs the views and adapters
 * bound in the three-tab branch; a NullPointerException in the success handler is caught and
 * ignored.
 */
public void refreshProfile(){
    
    // Both callbacks post their view work through runOnUiThread.
    AsyncFriendProfile asyncFriendProfile = new AsyncFriendProfile(this, new AsyncDelegateFriendProfile() {
        
        @Override
        public void onSuccess(final User user, final ArrayList<User> friends, final int friends_count,
                final ArrayList<GameItem> games, final int games_count) {
            
            // The heights are computed before posting, so the UI runnable only applies them. For
            // example, 2 games with 107-pixel cells give 214.
            final int heightOfProfileGames = games.size() * cell_height;
            final int heightOfProfileFriends = friends.size() * cell_height;
           
            
            
            ActivityMyInfo.this.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // Rows are appended to whatever listData already holds. The adapters are
                        // redrawn by notifyDataSetChanged in onResume.
                        for(int i=0;i<games.size();i++){
                            profileGamesListViewAdapter.listData.add(games.get(i));
                        }
                        for(int i=0;i<friends.size();i++){
                            profileFriendsListViewAdapter.listData.add(friends.get(i));
                        }
                        
                        
                        // The title is refreshed from the returned user's nickname.
                        navigationTitle.setText(user.nickname);
                        
                        // Each list's height is set to its row count times cell_height. An empty
                        // list gets height 0.
                        hub_lv_games.getLayoutParams().height=heightOfProfileGames;
                        hub_lv_friends.getLayoutParams().height=heightOfProfileFriends;
                        
                        // Child 1 is shown for zero, child 2 for one to three and child 3 for more
                        // than three, so a games_count of 5 selects child 3. The choice uses
                        // games_count from the response, not games.size().
                        if(games_count == 0)
                            vf_more_games.setDisplayedChild(1);
                        else if(games_count <= 3)
                            vf_more_games.setDisplayedChild(2);
                        else
                            vf_more_games.setDisplayedChild(3);
                        
                
                        // Same thresholds for friends: a friends_count of 3 selects child 2.
                        if(friends_count == 0)
                            vf_more_friends.setDisplayedChild(1);
                        else if(friends_count <= 3)
                            vf_more_friends.setDisplayedChild(2);
                        else
                            vf_more_friends.setDisplayedChild(3);
                    } catch(NullPointerException e) {}
                    
                }
            });
            
        }
        
        @Override
        public void onFail(Object returnObj, String code, String message) {
            // On failure both "more" views show child 1, the same as an empty profile.
            ActivityMyInfo.this.runOnUiThread(new Runnable() {
                public void run() {
                    vf_more_games.setDisplayedChild(1);
                    vf_more_friends.setDisplayedChild(1);                    
                }
            });
        }
        
        
    });
    CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
    // Requests the profile for the current user's own uid, passing 3 and 3.
    asyncFriendProfile.request(currentUser, currentUser.uid, 3, 3);

}
    
/**
 * Opens the full games list with startActivity directly from this activity, not as a tab-group
 * child, passing the current user as "user".
 */
public void clickMoreGames(View targetView){
    
    CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
    Intent intent = new Intent(this, ActivityFriendsInfoProfileMoreGames.class);
    intent.putExtra("user", currentUser);
    startActivity(intent);
    
}

/**
 * Friends counterpart of clickMoreGames, with the same direct start and "user" extra.
 */
public void clickMoreFriends(View targetView){
    
    CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
    Intent intent = new Intent(this, ActivityFriendsInfoProfileMoreFriends.class);
    intent.putExtra("user", currentUser);
    startActivity(intent);
    
}



/**
 * Builds a QuickAction popup with three identical "Upload" items using the app icon and shows it
 * anchored to the tapped view. No item handlers are attached here.
 */
public void wow(View view){
    
    QuickAction mQuickAction  = null;
    
    ActionItem upAction1 = new ActionItem();
    upAction1.setTitle("Upload");
    upAction1.setIcon(this.getResources().getDrawable(Resource.R("R.drawable.icon")));
    
    ActionItem upAction2 = new ActionItem();
    upAction2.setTitle("Upload");
    upAction2.setIcon(this.getResources().getDrawable(Resource.R("R.drawable.icon")));
    
    ActionItem upAction3 = new ActionItem();
    upAction3.setTitle("Upload");
    upAction3.setIcon(this.getResources().getDrawable(Resource.R("R.drawable.icon")));
    
    mQuickAction = new QuickAction(this);
    
    mQuickAction.addActionItem(upAction1);
    mQuickAction.addActionItem(upAction2);
    mQuickAction.addActionItem(upAction3);
    
    mQuickAction.show(view);

    
}

}
