/*
 * Bridges a native game layer to the Java hub SDK through static methods that native code calls by
 * name and that answer with int status codes (0, -1 or a CSHubType error constant). Most calls
 * check isHubInit and the login state, return at once, and leave the real work to an Async
 * request, a new Thread or a UI-thread Runnable; the outcome reaches native code later through
 * HubCallback or HubEventCallback, which queue the JNI call onto the GL surface view's thread. The
 * shared static state is mainActivity, the init flag, the stored orientation, the join
 * credentials, gameDataManager and lastLoginInformation. HubInitializeJNI must run first so that
 * mainActivity is set, and HubInitialize must run next. User records cross to native code as
 * eleven ordered strings built with HubParamFactory subclasses and passed to callHubAddUserData.
 */
package com.daldavel.hub.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.ImageButton;

import com.daldavel.hub.api.CSHub;
import com.daldavel.hub.api.CSHubDelegate;
import com.daldavel.hub.api.CSHubSettings;
import com.daldavel.hub.api.CSHubType;
import com.daldavel.hub.api.CSHubUpdate;
import com.daldavel.hub.api.async.AsyncDelegateBasic;
import com.daldavel.hub.api.async.AsyncDelegateFriendProfile;
import com.daldavel.hub.api.async.AsyncDelegateFriendRequest;
import com.daldavel.hub.api.async.AsyncDelegateFriendRequestAction;
import com.daldavel.hub.api.async.AsyncDelegateFriendRequestList;
import com.daldavel.hub.api.async.AsyncDelegateLastLoginInfo;
import com.daldavel.hub.api.async.AsyncDelegateLogin;
import com.daldavel.hub.api.async.AsyncDelegateLogout;
import com.daldavel.hub.api.async.AsyncFriendProfile;
import com.daldavel.hub.api.async.AsyncFriendRequest;
import com.daldavel.hub.api.async.AsyncFriendRequestAction;
import com.daldavel.hub.api.async.AsyncLastLoginInfo;
import com.daldavel.hub.api.async.AsyncLogin;
import com.daldavel.hub.api.async.AsyncLogout;
import com.daldavel.hub.api.resource.CountryFlag;
import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.FriendsManager;
import com.daldavel.hub.api.resource.GameData;
import com.daldavel.hub.api.resource.GameDataManager;
import com.daldavel.hub.api.resource.GameItem;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.resource.TempUser;
import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.api.ui.Dashboard;
import com.daldavel.hub.api.ui.Notification;
import com.daldavel.hub.httpclient.HttpClient;
import com.daldavel.hub.httpclient.RosemaryHttp;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.jni.HubParamFactory;
import com.daldavel.hub.rosemary.RosemarySharedData;
import com.daldavel.hub.rosemary.RosemaryWSAuth;
import com.daldavel.hub.util.CryptoAES;
import com.daldavel.hub.util.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class HubConstant {
	
	/**
	 * The activity whose UI thread, resources, layout views and GL surface view nearly every
	 * method here uses; HubInitializeJNI assigns it, and until then any method that touches it
	 * throws a NullPointerException.
	 */
	public static Activity mainActivity  = null;
	
	/**
	 * Read only when HubInitialize builds CSHubSettings, so it has to hold the real id before that
	 * call; changing it afterwards has no effect on the running hub.
	 */
	public static String APPID = "YOUR_APP_ID";
	
	/**
	 * Guard for almost every public entry point, which return CSHubType.M_E_NOTSUP (or false or 0
	 * for the temporary-user queries) while it is false; HubInitialize sets it at the end of its
	 * first run and HubUninitialize clears it.
	 */
	protected static boolean isHubInit = false;
	/**
	 * Set to true by HubShowLogin when it opens the main dashboard for login rather than the join
	 * page; no method in this class sets it back to false.
	 */
	protected static boolean isForwardingActivityLogin = false;
	/**
	 * Holds an ActivityInfo.SCREEN_ORIENTATION_* value produced by
	 * getAndroidOrientationWithDisplayOrientation; the initial 0 equals
	 * SCREEN_ORIENTATION_LANDSCAPE until HubInitialize or HubChangeOrientation overwrites it.
	 */
	protected static int hubOrientation = 0;
	
	
	/**
	 * One manager shared by all the game data methods, whose background threads each call into it;
	 * the list it fills is what HubGetGameDataSize and the HubGetGameDataUploadInfo methods read
	 * by index.
	 */
	private static GameDataManager gameDataManager = new GameDataManager();
	
	// join register form 변수
	private static String joinTempUsername;
	private static String joinTempEmail;
	/**
	 * Never the plain password: setJoinTempPassword stores the Base64 text of the AES result keyed
	 * by the device UDID, and HubGetPassword hands out this encoded form unchanged.
	 */
	private static String joinTempPassword;
	
	// join 시 사용할 정보 저장
	public static void setJoinTempUsername(String tempUsername) {
		// Stored as given; a null name makes isExistJoinTempUsername report false again.
		joinTempUsername = tempUsername;
	}
	
	public static String getJoinTempUsername() {
		return joinTempUsername;
	}
	
	/**
	 * Any non-null value counts as present, including an empty string.
	 */
	public static boolean isExistJoinTempUsername() {
		if(joinTempUsername != null) {
			return true;
		} 
		return false;
	}
	
	public static void setJoinTempEmail(String tempEmail) {
		joinTempEmail = tempEmail;
	}
	
	public static String getJoinTempEmail() {
		return joinTempEmail;
	}
	
	/**
	 * Same null test as isExistJoinTempUsername, with the outcome also written to the hub log.
	 */
	public static boolean isExistJoinTempEmail() {
		boolean ret = false;
		
		if(joinTempEmail != null) {
			ret = true;
		}
		
		if(ret) CSHubInternal.log("mj", "isExistJoinTempEmail true");
		else CSHubInternal.log("mj", "isExistJoinTempEmail false");
			
		return ret;
	}
	
    /**
     * Encrypts password with CryptoAES using the UDID of mainActivity as key, takes the UTF-8
     * bytes of the encrypted string, Base64-encodes them and stores the text; any exception along
     * the way, for example before mainActivity is set, leaves the field null, and the stored value
     * is also the return value.
     */
    public static String setJoinTempPassword(String password){
    	try {
			CryptoAES crypto = new CryptoAES();
			joinTempPassword = new String(Util.encodeBase64(crypto.encrypt(CSHubInternal.getUDID(mainActivity), password).getBytes("UTF-8")));
		} catch (Exception e) {
			joinTempPassword = null;
		}
        return joinTempPassword;
    }
    
    /**
     * Decodes whatever setJoinTempPassword last stored; gives null when nothing is stored or
     * decoding fails.
     */
    private static String getJoinTempPassword(){
    	return getJoinTempPassword(joinTempPassword);
    }
    
    /**
     * Reverses setJoinTempPassword step by step: Base64 decode, rebuild the UTF-8 string, then
     * decrypt with the same UDID key. A null argument throws inside the try and every failure
     * yields null, so callers must cope with a null password.
     */
    private static String getJoinTempPassword(String encodedPassword){
    	String pw = null;
    	try {
			CryptoAES crypto = new CryptoAES();
			pw = crypto.decrypt(CSHubInternal.getUDID(mainActivity), new String(Util.decodeBase64(encodedPassword.getBytes()), "UTF-8"));
		} catch (Exception e) {
		}
        return pw;
    }
	
	
	/**
	 * Notification.playWelcome is posted to the UI thread, so this may be called from the network
	 * threads used by the login flows.
	 */
	public static void startNotificationWelcome(final String nickname) {
		mainActivity.runOnUiThread(new Runnable() {
			public void run() {
				Notification.playWelcome(nickname, null);
			}
		});
	}
	
	/**
	 * Like the nickname overload but also shows the user's public avatar bitmap; currentUser is
	 * read when the Runnable runs, not when it is posted.
	 */
	public static void startNotificationWelcome(final CurrentUser currentUser) {
		mainActivity.runOnUiThread(new Runnable() {
			public void run() {
				Notification.playWelcome(currentUser.nickname, currentUser.getPubavatarBitmap());
			}
		});
	}
	
	/**
	 * Maps the native display code to an Android orientation: 0 gives portrait, 4 gives landscape,
	 * and 8 or any other value keeps the sensor default. For example, 4 yields
	 * SCREEN_ORIENTATION_LANDSCAPE and 5 yields SCREEN_ORIENTATION_SENSOR.
	 */
	public static int getAndroidOrientationWithDisplayOrientation(int displayOrientation) {
		// ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE = 가로모드
		// ActivityInfo.SCREEN_ORIENTATION_PORTRAIT = 세로모드
		int androidOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
		switch (displayOrientation) {
		case 0:
			
			androidOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			break;
		case 4:
			
			androidOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			break;
		case 8:
			
			androidOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
			break;
		default:
			break;
		}

		return androidOrientation;
	}
	
	/**
	 * First call in the startup order: mainActivity must be assigned before the native
	 * callCSHubInitialize runs, because native code then calls HubInitialize and the other methods
	 * that use the activity.
	 */
	public static void HubInitializeJNI(Activity ac) {
		mainActivity = ac;
		callCSHubInitialize();
	}
	
	/**
	 * Only the first call while isHubInit is false does anything; later calls return 0 without
	 * touching settings or orientation, and HubUninitialize is needed before it can run again. The
	 * return value is 0 on both paths.
	 */
	public static int HubInitialize(int gameCode, int displayOrientation) {
		if (isHubInit == false) {
			CSHubInternal.log("mj", "HubInitialize");

			// The game code goes to CSHubSettings as decimal text, so 1234 becomes "1234".
			String selectedGameCode = String.format("%d", gameCode);

			HashMap<String, Object> options = new HashMap<String, Object>();
			CSHubSettings settings = new CSHubSettings(mainActivity, selectedGameCode, APPID, options);

			// Dashboard appear and disappear are forwarded to native code as MainOpen and
			// MainClose events through postHandlerForEventCallback; the user login and logout
			// hooks do nothing here, because the login methods below report to native code through
			// HubCallback themselves.
			CSHubDelegate delegate = new CSHubDelegate() {

				@Override
				public void onDashboardAppear() {
					postHandlerForEventCallback(CSHubType.HubEventType.HubEventType_MainOpen);
				}

				@Override
				public void onDashboardDisappear() {
					postHandlerForEventCallback(CSHubType.HubEventType.HubEventType_MainClose);
				}

				@Override
				public void userLoggedIn(CurrentUser currentUser) {

				}

				@Override
				public void userLoggedOut(User user) {

				}
			};

			CSHub.initialize(mainActivity, settings, delegate);
			
			// The orientation and the init flag are set before the hub icon Runnable runs on the
			// UI thread, so calls made right after this returns already pass the isHubInit checks
			// even if the icon is not attached yet.
			hubOrientation = getAndroidOrientationWithDisplayOrientation(displayOrientation);
			isHubInit = true;
			
			// HUB ICON 생성
			mainActivity.runOnUiThread(new Runnable() {
				public void run() {

					// The activity layout must contain this button: the view is cast to
					// ImageButton and given a click listener with no null check. It is found
					// through Resource.R here, while the show and hide methods look up the same
					// name with getIdentifier.
					ImageButton hubicon = (ImageButton) mainActivity.findViewById(Resource.R("R.id.com2ushubbutton"));
					Dashboard.attachHubIcon(hubicon);
					hubicon.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mainActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
										// Each click opens the dashboard at its default page,
										// unlike HubShowMain and the login path, which open tab 0
										// explicitly.
										Dashboard.open();
								}
							});
						}
					});
				}
			});
		}
		
		return 0;
	}
	
	/**
	 * Clears the shared Rosemary data and the flag only; mainActivity, the attached icon and the
	 * stored orientation stay as they are, and the method returns 0 even when the hub was never
	 * initialized.
	 */
	public static int HubUninitialize() {
		RosemarySharedData.unInit();
		isHubInit = false;
		
		return 0;
	}
	
	/**
	 * Only the stored value changes; nothing here applies the orientation to the activity.
	 */
	public static int HubChangeOrientation(int displayOrientation) {
		if(!isHubInit) return CSHubType.M_E_NOTSUP;
		
		hubOrientation = getAndroidOrientationWithDisplayOrientation(displayOrientation);
		
		return 0;
	}
	
	/**
	 * A failure inside CSHub.useTestServer is reported with the same M_E_NOTSUP code as an
	 * uninitialized hub, so the caller cannot tell the two apart.
	 */
	public static int HubUseTestServer() {
		if(!isHubInit) return CSHubType.M_E_NOTSUP;
		
		try {
			CSHub.useTestServer();
			return 0;
		} catch (Exception e) {
			return CSHubType.M_E_NOTSUP;
		}
		
	}
	
	/**
	 * Corner codes: 0 is top-left, 1 top-right, 2 bottom-left and 3 bottom-right, and any other
	 * value also gives top-right. The button is made visible in the same UI Runnable, so the
	 * return of 0 comes before the icon actually appears.
	 */
	public static int HubShowHubIcon(final int type) {
		if(!isHubInit) return CSHubType.M_E_NOTSUP;
		
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(type == 0) Dashboard.showHubIcon(CSHubType.IconPositionType.HubIconPositionType_TopLeft);
				else if(type == 1) Dashboard.showHubIcon(CSHubType.IconPositionType.HubIconPositionType_TopRight);
				else if(type == 2) Dashboard.showHubIcon(CSHubType.IconPositionType.HubIconPositionType_BottomLeft);
				else if(type == 3) Dashboard.showHubIcon(CSHubType.IconPositionType.HubIconPositionType_BottomRight);
				else Dashboard.showHubIcon(CSHubType.IconPositionType.HubIconPositionType_TopRight);
				
				int btnid = mainActivity.getResources().getIdentifier("com2ushubbutton", "id", mainActivity.getPackageName());		
				ImageButton hubicon = (ImageButton)mainActivity.findViewById(btnid);
				hubicon.setVisibility(View.VISIBLE);
			}
		});
		
		return 0;
	}
	
	public static int HubHideHubIcon() {
		if(!isHubInit) return CSHubType.M_E_NOTSUP;
	
		// Hiding uses View.GONE, so the button also gives up its layout space until HubShowHubIcon
		// makes it VISIBLE again.
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int btnid = mainActivity.getResources().getIdentifier("com2ushubbutton", "id", mainActivity.getPackageName());		
				ImageButton hubicon = (ImageButton)mainActivity.findViewById(btnid);
				hubicon.setVisibility(View.GONE);
			}
		});
		
		return 0;
	}
	
	/**
	 * Reads the visibility directly, with no init check and no posting to the UI thread. Because
	 * Show and Hide only post their changes, a call made right after HubShowHubIcon can still see
	 * GONE until the posted Runnable has run.
	 */
	public static boolean HubIsShowHubIcon() {
		int btnid = mainActivity.getResources().getIdentifier("com2ushubbutton", "id", mainActivity.getPackageName());		
		ImageButton hubicon = (ImageButton)mainActivity.findViewById(btnid);
		return ((hubicon.getVisibility() == View.VISIBLE)?true:false);
	}
	
	/**
	 * Opens the last dashboard tab by index: with five tabs, getNumberOfTabs() - 1 gives index 4.
	 */
	public static int HubShowMoreGames() {
		if(!isHubInit) return CSHubType.M_E_NOTSUP;
		
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Dashboard.open(CSHubSettings.getNumberOfTabs() - 1);
			}
		});
		return 0;
	}
	
	public static int HubShowPrivateProfile() {
		return -1;
	}
	
	public static int HubShowPrivateProfileAndChangePublicAvatar() {
		return -1;
	}
	
	/**
	 * Needs both init and a logged-in user; the second check yields M_E_ACCESS, while the page
	 * itself opens later on the UI thread.
	 */
	public static int HubShowFindFriends() {
		if(!isHubInit) return CSHubType.M_E_NOTSUP;
		
		if(!CSHub.isUserLoggedIn()) {
			return CSHubType.M_E_ACCESS;
		}
		
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
					
				Dashboard.startSearchFriendsPage(mainActivity);
			}
		});
		
		return 0;
	}
	
	/**
	 * Only the uid of the new User is set, from the decimal text of the id, and every other field
	 * keeps its default when the profile page starts.
	 */
	public static int HubShowUserProfile(final long uniqueUserId) {
		if(!isHubInit) return CSHubType.M_E_NOTSUP;
		
		if(!CSHub.isUserLoggedIn()) {
			return CSHubType.M_E_ACCESS;
		}
		
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				User user = new User();
				user.uid = String.valueOf(uniqueUserId);
				Dashboard.startInfoProfilePage(mainActivity, user);
			}
		});
		
		return 0;
	}
	
	public static String HubGetErrorMessage() {
		return "error msg.";
	}
	
	/**
	 * Rejects with M_E_ISCONN only when a non-temporary user is logged in, so a logged-in
	 * temporary user can still reach the login or join screens. startRegister chooses the join
	 * page; otherwise the dashboard opens at tab 0 and the forwarding flag is set.
	 */
	public static int HubShowLogin(boolean startRegister) {
		CSHubInternal.log("mj", "HubShowLogin");
		
		if(!isHubInit) return CSHubType.M_E_NOTSUP;
		
		if(CSHub.isUserLoggedIn() && (CSHubInternal.getInstance().getCurrentUser().isTemp() == false)) {
			return CSHubType.M_E_ISCONN;
		}
		
		
		if(startRegister) {
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
						
					Dashboard.openJoinPage(mainActivity);
				}
			});
		} else {
			isForwardingActivityLogin = true;
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
						
					Dashboard.open(0);
				}
			});
		}
		
		
		return 0;
	}
	
	/**
	 * No init check; closes whatever dashboard is open, whether it was opened for login or for
	 * anything else.
	 */
	public static int hubHideLogin() {
		Dashboard.close();
		return 0;
	}
	
	public static boolean hubIsShowLogin() {
		return Dashboard.isOpen();
	}
	
	/**
	 * Returns 0 as soon as the request is started; the real outcome comes later through
	 * HubCallback with the caller's callbackType: 0 on success, M_E_ACCESSDENY for server codes
	 * 200 and 210, M_E_MAXCOUNT for 220, and -1 for any other code.
	 */
	public static int HubLogin(final int callbackType, final String gamername, final String password) {
		
		if(!isHubInit) return CSHubType.M_E_NOTSUP;
		
		if(CSHubInternal.getInstance().isUserLoggedIn()) {
			return CSHubType.M_E_ISCONN;
		}
		
		final AsyncLogin asyncLogin = new AsyncLogin(mainActivity, new AsyncDelegateLogin() {
			
			@Override
			public void onSuccess(CurrentUser currentUser) {
				
				// Order on success: register the user internally, store the encoded password, push
				// the user record to native code, and only then queue the success callback, so
				// native code already holds the record when it sees 0.
				CSHubInternal.getInstance().loginUser(currentUser);
				
				// Keeps the password the caller passed, encrypted, so that HubGetPassword can
				// later return it for HubLoginEx.
				HubConstant.setJoinTempPassword(password);
				
				// The eleven fields must stay in the order the comment inside lists;
				// getUserProfile and createUserList build user records in the same order, and
				// native code receives them only as a string array.
				class ParamForAddUser extends HubParamFactory{
					
					public ParamForAddUser(){
						// 유저 등록 할 정보 기입
						// uid:string, nickname:string, comment:string, status:string, gender:string, bloodtype:string, friendtype:string, countryCode:string, countryName:string, pubAvatarURL:string, privAvatarURL:string

						AddParam(currentUser.uid);
						AddParam(currentUser.nickname);
						AddParam(currentUser.comment);
						AddParam(currentUser.status);
						AddParam(currentUser.gender);
						AddParam(currentUser.bloodtype);
						AddParam(currentUser.friendtype);
						AddParam(currentUser.countryCode);
						AddParam(currentUser.countryName);
						AddParam(currentUser.pubavatar);
						AddParam(currentUser.privavatar);
					}
				};
				
				ParamForAddUser pfau = new ParamForAddUser();
				// The native call runs synchronously on the thread that delivers onSuccess, and
				// the key string it returns is not used here.
				callHubAddUserData(pfau.GetData(), pfau.GetDataCount());
				
				HubCallback(callbackType, 0);
			}
			
			@Override
			public void onFail(Object returnObj, String code, String message) {
				if(code.equals("200"))
				{
					// id가 없거나 잘못되었거나(로그인에 시도한 id가 없거나, id가 임시 아이디가 아닐 때)
					HubCallback(callbackType, CSHubType.M_E_ACCESSDENY);
				} else if(code.equals("210"))
				{
					// password가 일치하지 않음
					HubCallback(callbackType, CSHubType.M_E_ACCESSDENY);
				} else if(code.equals("220"))
				{
					// email인증를 하지 않았는데 로그인 시도함.
					HubCallback(callbackType, CSHubType.M_E_MAXCOUNT);
				} else 
				{
					HubCallback(callbackType, -1);
				}
			}
		});

		asyncLogin.request(gamername, password);
		
		return 0;
	}
	
	/**
	 * Works like HubLogin, with two additions: when isPasswordEncrypted is true, password is the
	 * encoded form from HubGetPassword and is decoded with getJoinTempPassword before the request,
	 * and showAutoLoginView lets a non-temporary user get the welcome notification. The server
	 * codes map to the same callback results as in HubLogin.
	 */
	public static int HubLoginEx(final int callbackType, final String gamername, final String password, final int passwordLen, final boolean isPasswordEncrypted, final boolean showAutoLoginView) {
		
		if(!isHubInit) return CSHubType.M_E_NOTSUP;
		
		if(CSHubInternal.getInstance().isUserLoggedIn()) {
			return CSHubType.M_E_ISCONN;
		}
		
		final AsyncLogin asyncLogin = new AsyncLogin(mainActivity, new AsyncDelegateLogin() {
			@Override
			public void onSuccess(CurrentUser currentUser) {
				
				CSHubInternal.getInstance().loginUser(currentUser);
				
				if(showAutoLoginView == true) {
					if(currentUser.isTemp() == false) {
						HubConstant.startNotificationWelcome(currentUser);
					}
				}
				
				// The decoded password is stored again in encoded form, so HubGetPassword keeps
				// returning a value that matches the password that has just succeeded.
				String decodedPassword;
				if(isPasswordEncrypted == true) {
					decodedPassword = HubConstant.getJoinTempPassword(password);
				} else {
					decodedPassword = password;
				}
				HubConstant.setJoinTempPassword(decodedPassword);
				
				class ParamForAddUser extends HubParamFactory{
					
					public ParamForAddUser(){
						// 유저 등록 할 정보 기입
						// uid:string, nickname:string, comment:string, status:string, gender:string, bloodtype:string, friendtype:string, countryCode:string, countryName:string, pubAvatarURL:string, privAvatarURL:string

						AddParam(currentUser.uid);
						AddParam(currentUser.nickname);
						AddParam(currentUser.comment);
						AddParam(currentUser.status);
						AddParam(currentUser.gender);
						AddParam(currentUser.bloodtype);
						AddParam(currentUser.friendtype);
						AddParam(currentUser.countryCode);
						AddParam(currentUser.countryName);
						AddParam(currentUser.pubavatar);
						AddParam(currentUser.privavatar);
					}
				};
				
				ParamForAddUser pfau = new ParamForAddUser();
				callHubAddUserData(pfau.GetData(), pfau.GetDataCount());
				
				HubCallback(callbackType, 0);
			}
			
			@Override
			public void onFail(Object returnObj, String code, String message) {
				if(code.equals("200"))
				{
					// id가 없거나 잘못되었거나(로그인에 시도한 id가 없거나, id가 임시 아이디가 아닐 때)
					HubCallback(callbackType, CSHubType.M_E_ACCESSDENY);
				} else if(code.equals("210"))
				{
					// password가 일치하지 않음
					HubCallback(callbackType, CSHubType.M_E_ACCESSDENY);
				} else if(code.equals("220"))
				{
					// email인증를 하지 않았는데 로그인 시도함.
					HubCallback(callbackType, CSHubType.M_E_MAXCOUNT);
				} else 
				{
					HubCallback(callbackType, -1);
				}
			}
		});
		
		// Decoding runs on the calling thread before the request is sent; if it fails, the request
		// is sent with a null password.
		String decodedPassword;
		if(isPasswordEncrypted == true) {
			decodedPassword = HubConstant.getJoinTempPassword(password);
		} else {
			decodedPassword = password;
		}

		asyncLogin.request(gamername, decodedPassword);
		
		return 0;
	}
	
	/**
	 * Unlike the password logins, this flow calls RosemaryWSAuth synchronously on its own thread
	 * instead of using an Async class, and fills CurrentUser from the raw reply map. The ids are
	 * sent as decimal text, and the method returns 0 before any network work starts.
	 */
	public static int HubLoginWithSessionKey(final int callbackType, final long uniqueUserId, final long uniqueDeviceId, final String sessionKey) {
		if(!isHubInit) return CSHubType.M_E_NOTSUP;
		
		if(CSHubInternal.getInstance().isUserLoggedIn()) {
			return CSHubType.M_E_ISCONN;
		}
		
		
		mainActivity.getResources().getIdentifier("com2ushubbutton", "id", mainActivity.getPackageName());		
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				final String uid = new String(String.valueOf(uniqueUserId));
				final String did = new String(String.valueOf(uniqueDeviceId));
				final String sessionkey = new String(sessionKey);
				
				// When the requested uid equals the stored temporary user's id, the user is built
				// as temporary, which later skips the welcome notification and makes isTemp true
				// for isLoginTempUser.
				final CurrentUser currentUser;
				TempUser tempUser = TempUser.getInstance();
				final String tmpuid = tempUser.getUniqueUserId();	
				if (tmpuid != null && uid.equals(tmpuid)) {
					currentUser = new CurrentUser(true);
				} else {
					currentUser = new CurrentUser();
				}
				
				RosemaryWSAuth rosemaryWSAuth = new RosemaryWSAuth();
				HashMap<String, String> returnData = rosemaryWSAuth.setLoginWithSessionKey(uid, did, sessionkey);
				// Starts empty, so a reply with neither key falls through every numbered branch to
				// -1. An error reply becomes text such as "500 : message", which also matches no
				// branch and gives -1.
				String result = new String();
				
				if(returnData.containsKey("result")) {
					result = returnData.get("result");
				} else if(returnData.containsKey("errorcode") && returnData.containsKey("errormsg")){
					result = returnData.get("errorcode") + " : " + returnData.get("errormsg");
				}			
	
				// Server code "100" means success; each field is copied from the reply map by key,
				// and a key missing from the map leaves that field null.
				if(result.equals("100")) {
					
					currentUser.uid = returnData.get("uid");
					
					currentUser.did = returnData.get("did");
					currentUser.sessionkey = returnData.get("sessionkey");
					currentUser.email = returnData.get("email");
					currentUser.nickname = returnData.get("nickname");
					currentUser.phonenumber = returnData.get("phonenumber");
					// The country code is upper-cased before both CountryFlag lookups, so a reply
					// of "kr" is looked up as "KR".
					currentUser.countryCode = returnData.get("country").toUpperCase();
					currentUser.countryName = CountryFlag.getInstance().getCountryNameWithCountry2Code(currentUser.countryCode);
					
					Drawable flag = CountryFlag.getInstance().getDrawableWithCountry2Code(currentUser.countryCode);
					// When the reply's country has no flag, the US flag is used instead, so
					// bmp_flag is set after every successful session login; the cast assumes
					// CountryFlag returns a BitmapDrawable.
					if(flag == null) {
						flag = CountryFlag.getInstance().getDrawableWithCountry2Code("US");
					}
					
					Bitmap flagBitmap = ((BitmapDrawable)flag).getBitmap();
					currentUser.bmp_flag = flagBitmap;
					
					currentUser.birthday = returnData.get("birthday");
					currentUser.gender = returnData.get("gender");
					currentUser.bloodtype = returnData.get("bloodtype");
					currentUser.pubavatar = returnData.get("pubavatar");
					currentUser.privavatar = returnData.get("privavatar");
					currentUser.comment = returnData.get("comment");
					currentUser.auth = returnData.get("auth");
					
					// The user is registered before the welcome notification and before the native
					// record, so those steps, and any call made after the callback, see a
					// logged-in state.
					CSHubInternal.getInstance().loginUser(currentUser);
					
					
					if(currentUser.isTemp() == false) {
						startNotificationWelcome(currentUser);
					}
					
					class ParamForAddUser extends HubParamFactory{
						
						public ParamForAddUser(){
							// 유저 등록 할 정보 기입
							// uid:string, nickname:string, comment:string, status:string, gender:string, bloodtype:string, friendtype:string, countryCode:string, countryName:string, pubAvatarURL:string, privAvatarURL:string

							AddParam(currentUser.uid);
							AddParam(currentUser.nickname);
							AddParam(currentUser.comment);
							AddParam(currentUser.status);
							AddParam(currentUser.gender);
							AddParam(currentUser.bloodtype);
							AddParam(currentUser.friendtype);
							AddParam(currentUser.countryCode);
							AddParam(currentUser.countryName);
							AddParam(currentUser.pubavatar);
							AddParam(currentUser.privavatar);
						}
					};
					
					ParamForAddUser pfau = new ParamForAddUser();
					callHubAddUserData(pfau.GetData(), pfau.GetDataCount());
					
					// The success callback is queued before the avatar thread starts, so native
					// code receives 0 before either LoginAvatarDownload event.
					HubCallback(callbackType, 0);

					// set avatar image
					new Thread(new Runnable() {
						public void run() {
							
							currentUser.setAvatarBitmapFromServer();

							// 공용 아바타 세팅.
							class ParamForAddUserAvatar extends HubParamFactory{
								
								public ParamForAddUserAvatar(){
									AddParamType(HubParamFactory.ParamType.HubParamAvatar);

									AddParam(String.valueOf(currentUser.hashCode()));
									AddParam(String.valueOf(currentUser.uid));
									AddParam(String.valueOf(1));
									//아바타 타입과, 실제로 전송되는 아바타 사이즈는 동일해야함.
									AddParam(CSHubType.HubUserAvatarSize.HubUserAvatarSize_100px.name());
								}
							};
							
							HubEventCallback(CSHubType.HubEventType.HubEventType_LoginAvatarDownload, new ParamForAddUserAvatar());
							
							// 비밀 아바타 세팅.
							
							class ParamForAddPrivUserAvatar extends HubParamFactory{
								
								public ParamForAddPrivUserAvatar(){
									AddParamType(HubParamFactory.ParamType.HubParamAvatar);

									AddParam(String.valueOf(currentUser.hashCode()));
									AddParam(String.valueOf(currentUser.uid));
									AddParam(String.valueOf(0));
									//아바타 타입과, 실제로 전송되는 아바타 사이즈는 동일해야함.
									AddParam(CSHubType.HubUserAvatarSize.HubUserAvatarSize_100px.name());
								}
							};

							HubEventCallback(CSHubType.HubEventType.HubEventType_LoginAvatarDownload, new ParamForAddPrivUserAvatar());
						}
					}).start();
					
				} else if(result.equals("200"))	{
					
					// id가 없거나 이메일 형식이 잘못되었을 때
					HubCallback(callbackType, CSHubType.M_E_ACCESSDENY);
				} else if(result.equals("210"))
				{
					// password가 일치하지 않음
					HubCallback(callbackType, CSHubType.M_E_ACCESSDENY);
				} else if(result.equals("220"))
				{
					// email인증를 하지 않았는데 로그인 시도함.
					HubCallback(callbackType, CSHubType.M_E_MAXCOUNT);
				} else 
				{
					// Any result other than 100, 200, 210 or 220, including the combined "code :
					// message" text, ends here.
					HubCallback(callbackType, -1);
				}
				
			}
		}).start();

		return 0;
	}  
	
	private static ImageButton findViewById(int btnid) {
		return null;
	}
	
	public static boolean HubIsLogin() {
		return CSHubInternal.getInstance().isUserLoggedIn();
	}
	
	/**
	 * With no logged-in user, the local logout still runs, with its errors only logged; the
	 * callback then gets -1 and the method itself returns -1. Otherwise the server logout runs,
	 * and both of its outcomes clear the local user, differing only in the callback code.
	 */
	public static int HubLogout(final int callbackType) {
		CSHubInternal.log("mj", "logoutUser");
		
		if(!CSHubInternal.getInstance().isUserLoggedIn()) {
        	try{
        		CSHubInternal.getInstance().logoutUser();
				CSHubInternal.log("mj", "logoutUser 1");
        	} catch(Exception e) {
				
				CSHubInternal.log("mj", "logoutUser 2");
        	}
        	finally {
        		
				CSHubInternal.log("mj", "logoutUser 3");
        	}
        	
        	HubCallback(callbackType, -1);
			CSHubInternal.log("mj", "logoutUser 4");
			return -1;
		}
		
		AsyncLogout asyncLogout = new AsyncLogout(mainActivity, new AsyncDelegateLogout() {
			
			@Override
			public void onSuccess(User user) {
				CSHubInternal.getInstance().logoutUser();
				HubCallback(callbackType, 0);
			}
			
			@Override
			public void onFail(Object returnObj, String code, String message) {
				CSHubInternal.getInstance().logoutUser();
				HubCallback(callbackType, -1);
			}
		});

		asyncLogout.request();
		
		return 0;
	}
	
	/**
	 * The event is raised from a new thread, but HubEventCallback only queues it onto the GL
	 * thread, so native code receives it there.
	 */
	public static void HubLoginCreate() {
		
        new Thread(new Runnable() {
            public void run() {
            	
            	HubEventCallback(CSHubType.HubEventType.HubEventType_LoginCreate);
            	
            }
        }).start();
	}
	
	public static void HubLoginDestroy() {

		// The local logout happens synchronously, before the LoginDestroy event is even queued, so
		// native code sees the user already gone when the event arrives.
		CSHubInternal.getInstance().logoutUser();

		CSHubInternal.log("mj", "HubLoginDestroy");
				
        new Thread(new Runnable() {
            public void run() {
            	
            	HubEventCallback(CSHubType.HubEventType.HubEventType_LoginDestroy);
            	
            }
        }).start();
	}
	
	/**
	 * No init or login check is made; the current user is read on the background thread. A result
	 * of "100" replaces sessionkey on that same CurrentUser object, and every other result,
	 * including an error reply, gives callback -1. The return value is always 0.
	 */
	public static int HubRefreshSessionKey(final int callbackType) {

		
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				RosemaryWSAuth rosemaryWSAuth = new RosemaryWSAuth();
				CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
				HashMap<String, String> returnData = rosemaryWSAuth.setSessionKeyRefresh(currentUser);
				
				String result = returnData.get("result");
				if(returnData.containsKey("result")) {
					result = returnData.get("result");
				} else if(returnData.containsKey("errorcode") && returnData.containsKey("errormsg")){
					result = returnData.get("errorcode") + " : " + returnData.get("errormsg");
				}
				


				if(result.equals("100")) {
					// user의 세션키 갱신
					currentUser.sessionkey = returnData.get("sessionkey");
					HubCallback(callbackType, 0);
				} else {
					HubCallback(callbackType, -1);
				}
			}
		}).start();
		
		return 0;
	}
	
	/**
	 * These getters read the CSHubInternal current user directly, with no init or login check, so
	 * they report whatever the last loginUser stored.
	 */
	public static String HubGetUsername() {
		return CSHubInternal.getInstance().getCurrentUser().nickname;
	}
	
	public static String HubGetEmailAddress() {
		return CSHubInternal.getInstance().getCurrentUser().email;
	}
	
	public static String HubGetPhonenumber() {
		return CSHubInternal.getInstance().getCurrentUser().phonenumber;
	}
	
	public static String HubGetComment() {
		return CSHubInternal.getInstance().getCurrentUser().comment;
	}
	
	/**
	 * Only the ISO 3166-1 alpha-2 enum name returns a code; the alpha-3 and numeric names, and any
	 * other string, return null.
	 */
	public static String HubGetCountryCode(String strCode) {
		String countryCode = null;
		
		if(strCode.equals(CSHubType.CountryCodeType.CountryCodeType_ISO3166_1_Alpha2.name())) {
			countryCode = CSHubInternal.getInstance().getCurrentUser().countryCode;
		} else if(strCode.equals(CSHubType.CountryCodeType.CountryCodeType_ISO3166_1_Alpha3.name())) {
			
		} else if(strCode.equals(CSHubType.CountryCodeType.CountryCodeType_ISO3166_1_Numeric.name())) {
			
		}
		
		return countryCode;
	}
	
	public static String HubGetCountryName() {
		return CSHubInternal.getInstance().getCurrentUser().countryName;
	}
	
	/**
	 * Converts the current user's flag bitmap on request: JPEG and PNG use Bitmap.compress at
	 * quality 100, which PNG, being lossless, ignores; Native uses Util.getByteArrFromBitmap; URL
	 * and Wrapper return null.
	 */
	public static byte[] HubGetCountryFlag(String strFlagType) {
		byte[] byteArr = null;
		CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
		CSHubType.HubImageType eImgType = CSHubType.getImageTypeByString(strFlagType);
		
		
		if(eImgType.equals(CSHubType.HubImageType.HubImageType_URL)) {
			
		} else if(eImgType == CSHubType.HubImageType.HubImageType_Jpeg) {
			ByteArrayOutputStream fos = new ByteArrayOutputStream();  
			currentUser.bmp_flag.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			byteArr = fos.toByteArray();
			try {
				// Closing a ByteArrayOutputStream has no effect, so the empty catch here can never
				// hide lost data.
				fos.close();
			} catch (IOException e) {
			}
		} else if(eImgType.equals(CSHubType.HubImageType.HubImageType_Png)) {
			ByteArrayOutputStream fos = new ByteArrayOutputStream();  
			currentUser.bmp_flag.compress(Bitmap.CompressFormat.PNG, 100, fos);
			byteArr = fos.toByteArray();
			try {
				fos.close();
			} catch (IOException e) {
			}
			
		} else if(eImgType.equals(CSHubType.HubImageType.HubImageType_Native)) {
			byteArr = Util.getByteArrFromBitmap(currentUser.bmp_flag);
			
		} else if(eImgType.equals(CSHubType.HubImageType.HubImageType_Wrapper)) {
		}	
		
		
		return byteArr;
	}
	
	/**
	 * Maps the stored auth code to an enum name for native code: null or "0" gives Everyone, "1"
	 * FriendsOnly and "2" OnlyMe, and any other value gives null.
	 */
	public static String HubGetAccessLevelType(){
		CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
		if(currentUser.auth == null || currentUser.auth.equals("0")) {
			//full open 
			return CSHubType.HubAccessLevelType.HubAccessLevelType_Everyone.name();
		} else if(currentUser.auth.equals("1")) {
			//friends only
			return CSHubType.HubAccessLevelType.HubAccessLevelType_FriendsOnly.name();
		} else if(currentUser.auth.equals("2")) {
			//only me
			return CSHubType.HubAccessLevelType.HubAccessLevelType_OnlyMe.name();
		} else {
			return null;
		}
	}
	
	/**
	 * Maps "M", "F" and "U" to gender enum names; any other non-null code returns null.
	 */
	public static String HubGetGender() {
		CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
		if(currentUser.gender.equals("M")) {
			return CSHubType.HubUserGenderType.HubUserGenderType_Male.name();
		} else if(currentUser.gender.equals("F")) {
			return CSHubType.HubUserGenderType.HubUserGenderType_Female.name();
		} else if(currentUser.gender.equals("U")) {
			return CSHubType.HubUserGenderType.HubUserGenderType_Unknown.name();
		}
		
		return null;
	}
	
	/**
	 * Selects the private or public avatar first, then the encoding; JPEG, PNG and Native convert
	 * the matching bitmap, and URL returns the avatar URL string's bytes in the platform default
	 * charset. An avatar type other than these two, or Wrapper, returns null.
	 */
	public static byte[] HubGetAvatar(String strAvatarType, String strImageType) {
		byte[] byteArr = null;
		
		CSHubType.HubUserAvatarType avatarType = CSHubType.getAvatarTypeByString(strAvatarType);
		CSHubType.HubImageType imgType = CSHubType.getImageTypeByString(strImageType);
		CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
		
		if(avatarType.equals(CSHubType.HubUserAvatarType.HubUserAvatarType_Private)) {
			if(imgType.equals(CSHubType.HubImageType.HubImageType_Jpeg)) {
				ByteArrayOutputStream fos = new ByteArrayOutputStream();  
				currentUser.bmp_privavatar.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				byteArr = fos.toByteArray();
				try {
					fos.close();
				} catch (IOException e) {
				}
			} else if(imgType.equals(CSHubType.HubImageType.HubImageType_Native)) {
				byteArr = Util.getByteArrFromBitmap(currentUser.bmp_privavatar);
				
			} else if(imgType.equals(CSHubType.HubImageType.HubImageType_Png)) {
				ByteArrayOutputStream fos = new ByteArrayOutputStream();  
				currentUser.bmp_privavatar.compress(Bitmap.CompressFormat.PNG, 100, fos);
				byteArr = fos.toByteArray();
				try {
					fos.close();
				} catch (IOException e) {
				}
				
			} else if(imgType.equals(CSHubType.HubImageType.HubImageType_URL)) {
				byteArr = currentUser.privavatar.getBytes();
				
			} else if(imgType.equals(CSHubType.HubImageType.HubImageType_Wrapper)) {
			}
			
		} else if(avatarType.equals(CSHubType.HubUserAvatarType.HubUserAvatarType_Public)) {
			if(imgType.equals(CSHubType.HubImageType.HubImageType_Jpeg)) {
				ByteArrayOutputStream fos = new ByteArrayOutputStream();  
				currentUser.bmp_pubavatar.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				byteArr = fos.toByteArray();
				try {
					fos.close();
				} catch (IOException e) {
				}
			} else if(imgType.equals(CSHubType.HubImageType.HubImageType_Native)) {
				byteArr = Util.getByteArrFromBitmap(currentUser.bmp_pubavatar);
				
			} else if(imgType.equals(CSHubType.HubImageType.HubImageType_Png)) {
				ByteArrayOutputStream fos = new ByteArrayOutputStream();  
				currentUser.bmp_pubavatar.compress(Bitmap.CompressFormat.PNG, 100, fos);
				byteArr = fos.toByteArray();
				try {
					fos.close();
				} catch (IOException e) {
				}
				
			} else if(imgType.equals(CSHubType.HubImageType.HubImageType_URL)) {
				byteArr = currentUser.pubavatar.getBytes();
				
			} else if(imgType.equals(CSHubType.HubImageType.HubImageType_Wrapper)) {
			}
		}
		
		return byteArr;
	}
	
	/**
	 * Null and "U" both map to Unknown; "A", "B", "AB" and "O" map to their enum names, and
	 * anything else gives null.
	 */
	public static String HubGetBloodtype() {
		CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
		
		if(currentUser.bloodtype == null || currentUser.bloodtype.equals("U")) {
			//unknown
			return CSHubType.HubUserBloodType.HubUserBloodType_Unknown.name();
		} else if(currentUser.bloodtype.equals("A")) {
			//A
			return CSHubType.HubUserBloodType.HubUserBloodType_A.name();
		} else if(currentUser.bloodtype.equals("B")) {
			//B
			return CSHubType.HubUserBloodType.HubUserBloodType_B.name();
		} else if(currentUser.bloodtype.equals("AB")) {
			//AB
			return CSHubType.HubUserBloodType.HubUserBloodType_AB.name();
		} else if(currentUser.bloodtype.equals("O")) {
			//O
			return CSHubType.HubUserBloodType.HubUserBloodType_O.name();
		} else {
			return null;
		}
	}
	
	/**
	 * Long.parseLong throws NumberFormatException when the stored uid is null or not plain decimal
	 * text; HubGetUniqueDeviceId has the same rule for did.
	 */
	public static long HubGetUniqueUserId() {
		return Long.parseLong(CSHubInternal.getInstance().getCurrentUser().uid);
	}
	
	public static long HubGetUniqueDeviceId() {
		return Long.parseLong(CSHubInternal.getInstance().getCurrentUser().did);
	}
	
	public static String HubGetSessionKey() {
		return CSHubInternal.getInstance().getCurrentUser().sessionkey;
	}
	

	/**
	 * Returns the encoded form from setJoinTempPassword, not the plain password; native code can
	 * pass it back to HubLoginEx with isPasswordEncrypted set to true.
	 */
	public static String HubGetPassword(){
		return joinTempPassword;	
	}

	public static String HubGetDefaultLanguage() {
		return "KR";
	}

	public static int HubSetDefaultLanguage(String language) {
		return 0;
	}
	
	public static String HubGetForgotURL() {
		CountryFlag cf = CountryFlag.getInstance();
		// The settings hold a three-letter code (the system's ISO 639-2 language), converted to two
		// letters for the lang parameter through the country codes; a code that names no country
		// ("ENG") is sent as the system's language. "kr" is replaced with "ko".
		String country3LetterISOCode = CSHubInternal.getInstance().getSettings().apiCountryCode.toUpperCase();
		String country2LetterISOCode = cf.getCountry3CodeToCountry2Code(country3LetterISOCode);
		// The Locale fallback is already lower case and is used as it is; only a code found
		// through the country table is lower-cased, and after that "kr" is the one value
		// rewritten.
		country2LetterISOCode = country2LetterISOCode == null ? Locale.getDefault().getLanguage() : country2LetterISOCode.toLowerCase();
		if(country2LetterISOCode.equals("kr")) {
			country2LetterISOCode = "ko";
		}
		String url = "https://m.member.example/redirectinputuserinfo.c2s?lang=" + country2LetterISOCode;
		CSHubInternal.log("mj", "HubGetForgotURL : " + country3LetterISOCode + " -> " + url);
		return url;
	}
	
	public static int HubSetForgotURL(String forgotURL) {
		return 0;
	}
	
	/**
	 * startOption is not read; the dashboard always opens at tab 0, with no init check.
	 */
	public static int HubShowMain(int startOption) {
		
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
					
				Dashboard.open(0);
			}
		});
		return 0;
	}
	
	/**
	 * Each game data method follows the same pattern: a new thread makes the blocking
	 * gameDataManager call, and its boolean becomes callback 0 or -1 under the caller's
	 * callbackType, while the method itself returns 0 right away.
	 */
	public static int HubCheckGameDataExist(final int callbackType, final long uniqueUserId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ret = gameDataManager.checkGameDataExist(uniqueUserId);
				if(ret) {
					HubCallback(callbackType, 0);
				} else {
					HubCallback(callbackType, -1);
				}
			}
		}).start();
		
		return 0;
	}
	
	public static int HubUploadGameData(final int callbackType, final long uniqueUserId, final boolean overwrite, final String dataId, final byte[] data, final int len) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The data array goes to the manager whole, as given.
				boolean ret = gameDataManager.uploadGameData(uniqueUserId, overwrite, dataId, data);
				if(ret) {
					HubCallback(callbackType, 0);
				} else {
					HubCallback(callbackType, -1);
				}
			}
		}).start();
		
		return 0;
	}
	
	public static int HubUploadCompleteGameData(final int callbackType, final long uniqueUserId, final String dataId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ret = gameDataManager.uploadCompleteGameData(uniqueUserId, dataId);
				if(ret) {
					HubCallback(callbackType, 0);
				} else {
					HubCallback(callbackType, -1);
				}
			}
		}).start();
		
		return 0;
	}
	
	public static int HubDownloadGameData(final int callbackType, final long uniqueUserId, final String dataId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ret = gameDataManager.downloadGameData(uniqueUserId, dataId);
				if(ret) {
					HubCallback(callbackType, 0);
				} else {
					HubCallback(callbackType, -1);
				}
			}
		}).start();
		
		return 0;
	}

	public static int HubDownloadCompleteGameData(final int callbackType, final long uniqueUserId, final String dataId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ret = gameDataManager.downloadCompleteGameData(uniqueUserId, dataId);
				if(ret) {
					HubCallback(callbackType, 0);
				} else {
					HubCallback(callbackType, -1);
				}
			}
		}).start();
		
		return 0;
	}
	
	/**
	 * Both list readers see whatever the last manager call left in gameDataList, so native code
	 * should call them after the related download or check callback has arrived.
	 */
	public static int HubGetGameDataSize() {
		return gameDataManager.gameDataList.size();
	}
	
	public static Object HubGetGameDataUploadInfo(int index) {
		return gameDataManager.gameDataList.get(index);
	}
	
	/**
	 * locale must be exactly five characters, such as "ko_KR": characters 0-1 are the language,
	 * 3-4 the country, and character 2 may be any separator. Any other length returns null.
	 */
	public static Object HubGetGameDataUploadInfoEx(int index, String locale, String timeZone, String format) {
		
		GameData gameData = null;
		if(locale.length() != 5) {
			return gameData;   
		}

		String language = locale.substring(0, 2); 
		String country = locale.substring(3, 5); 
		Locale tmpLocale = new Locale(language, country);
		SimpleDateFormat sdf = null;
		// A null format throws NullPointerException and an invalid pattern throws
		// IllegalArgumentException; both fall back to "yyyy-MM-dd HH:mm:ss" in the same locale.
		try {
		    sdf = new SimpleDateFormat(format, tmpLocale);
		} catch (NullPointerException e) {
		    sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", tmpLocale);
		} catch (IllegalArgumentException e) {
		    sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", tmpLocale);
		}
		// TimeZone.getTimeZone gives GMT for an id it does not recognise, so an unknown zone
		// formats as GMT rather than failing.
		sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
		
		GameData tmp = gameDataManager.gameDataList.get(index);

		// 그레고리언 캘린더를 이용해 Date 객체 생성
		int year = Integer.parseInt(tmp.date.substring(0, 4));
		int month = Integer.parseInt(tmp.date.substring(5, 7));
		int day = Integer.parseInt(tmp.date.substring(8, 10));
		int hour = Integer.parseInt(tmp.date.substring(11, 13));
		int minute = Integer.parseInt(tmp.date.substring(14, 16));
		int second = Integer.parseInt(tmp.date.substring(17, 19));
		// GregorianCalendar months count from zero, so "05" becomes 4. The fields are read in the
		// device's default time zone and printed in the requested one: 12:00:00 stored on a UTC
		// device with a target zone nine hours ahead prints 21:00:00.
		GregorianCalendar cal = new GregorianCalendar(year, month-1, day, hour, minute, second);
		Date date = new Date(cal.getTimeInMillis());

		gameData = new GameData(tmp.id, sdf.format(date));

		return gameData;
	}
	
	public static Object HubGetGameData() {
		return gameDataManager.getGameData();
	}

	/**
	 * Filled only by a successful HubGetLastLoginInformation; the two getters below read it and do
	 * not fetch anything.
	 */
	private static LastLoginInformation lastLoginInformation = new LastLoginInformation();
	
	public static int HubGetLastLoginInformation(final int callbackType) {
		AsyncLastLoginInfo asyncLastLoginInfo = new AsyncLastLoginInfo(mainActivity, new AsyncDelegateLastLoginInfo() {
			@Override
			public void onSuccess(User user) {
				// Both values are stored before the success callback is queued, so the getters are
				// ready when native code sees 0.
				lastLoginInformation.username = user.nickname; 
				lastLoginInformation.email = user.email; 
				HubCallback(callbackType, 0);
			}

			@Override
			public void onFail(Object returnObj, String code, String message) {
				HubCallback(callbackType, -1);
			}
		});
		
		asyncLastLoginInfo.request();
		
		return 0;
	}
	
	/**
	 * Each getter also hands its value to CSHub.setLastLoginID, so calling the username getter and
	 * then the email getter leaves the email as the last login id.
	 */
	public static String HubGetLastLoginUsername() {
		CSHub.setLastLoginID(lastLoginInformation.username);
		return lastLoginInformation.username;
	}
	
	public static String HubGetLastLoginEmailAddress() {
		CSHub.setLastLoginID(lastLoginInformation.email);
		return lastLoginInformation.email;
	}
	/**
	 * Runs HubCallback on a fresh thread; HubCallback only queues the JNI call onto the GL thread.
	 * An UnsatisfiedLinkError, raised when the native library is not loaded, is dropped.
	 */
	public static void postHandlerForCallback(final CSHubType.HubCommandType type, final int errorCode){
    	
        new Thread(new Runnable() {
            public void run() {
            	
            	// 콜백 함수를 호출함
            	try {
            		HubCallback(type, errorCode);	
				} catch (UnsatisfiedLinkError e) {
					
				}finally {
					type.equals(CSHubType.HubCommandType.HubCommandType_Login);
				}
            	
            }
        }).start();
    }
    
	/**
	 * Used by the dashboard delegate set up in HubInitialize, so MainOpen and MainClose reach
	 * native code through the GL queue and never from the UI thread directly.
	 */
	public static void postHandlerForEventCallback(final CSHubType.HubEventType type){
    	
        new Thread(new Runnable() {
            public void run() {
            	
            	// 콜백 함수를 호출함
            	try {
            		HubEventCallback(type);		
				} catch (UnsatisfiedLinkError e) {
					
				} finally {
					type.equals(CSHubType.HubEventType.HubEventType_LoginRegisterDone);
					type.equals(CSHubType.HubEventType.HubEventType_LoginRegisterComplete);
				}
            	
            }
        }).start();
    }
    
    /**
     * The temporary-user queries below all report false, 0 or M_E_NOTSUP before init, and treat a
     * missing temporary user the same as an unlocked or absent one.
     */
    public static boolean hasTempUser() {
    	if (isHubInit == false) {
    		return false;
    	}
    	
    	TempUser tempUser = TempUser.getInstance();
    	return tempUser.isExist();
    }
    
    public static boolean isLockedTempUser() {
    	if (isHubInit == false) {
    		return false;
    	}
    	
    	TempUser tempUser = TempUser.getInstance();
    	if (tempUser.isExist() == false) {
    		return false;
    	}
    	
    	return tempUser.isLock();
    }
    
    /**
     * Silently does nothing before init or when no temporary user exists.
     */
    public static void setLockedTempUser(boolean lock) {
    	if (isHubInit == false) {
    		return;
    	}
    	
    	TempUser tempUser = TempUser.getInstance();
    	if (tempUser.isExist() == false) {
    		return;
    	}
    	
    	tempUser.setLock(lock);
    	
    	return;
    }
    
    /**
     * True only when a temporary user exists, CSHub has a current user, that user is logged in,
     * and that user is marked temporary.
     */
    public static boolean isLoginTempUser() {
    	if (isHubInit == false) {
    		return false;
    	}
    	
    	TempUser tempUser = TempUser.getInstance();
    	if (tempUser.isExist() == false) {
    		return false;
    	}
    	
    	CurrentUser currentUser = CSHub.getCurrentUser();
    	if (currentUser == null) {
    		return false;
    	}
    	if (CSHub.isUserLoggedIn() == false) {
    		return false;
    	}
    	
    	return currentUser.isTemp();
    }
    
    /**
     * Removal is refused with -1 when no temporary user exists or it is locked; otherwise the
     * result of TempUser.remove becomes 0 or -1.
     */
    public static int removeTempUser() {
    	if (isHubInit == false) {
    		return CSHubType.M_E_NOTSUP;
    	}
    	
    	TempUser tempUser = TempUser.getInstance();
    	if (tempUser.isExist() == false) {
    		return -1;
    	}
    	
    	if (tempUser.isLock() == true) {
    		return -1;
    	}
    	
    	boolean ret = tempUser.remove();
    	if (ret == true) {
    		return 0;
    	} else {
    		return -1;
    	}
    }
    
    /**
     * The lock check comes before the login check, so a locked temporary user gives -1 even while
     * someone is logged in; an unlocked existing temporary user is passed on to TempUser.join. The
     * callback reports 0 or -1 under callbackType.
     */
    public static int joinTempUser(final int callbackType) {
    	if (isHubInit == false) {
    		return CSHubType.M_E_NOTSUP;
    	}
    	
    	TempUser tempUser = TempUser.getInstance();
    	if (tempUser.isExist() == true && tempUser.isLock() == true) {
    		return -1;
    	}
    	
    	if (CSHub.isUserLoggedIn() == true) {
    		return CSHubType.M_E_ISCONN;
    	}
    	
    	tempUser.join(new TempUser.AsyncDelegateJoinTempUser() {
    		public void onSuccess(String uid, String nickname, String pw) {
    			HubCallback(callbackType, 0);
    		}
    		
    		public void onFail(Object returnObj, String code, String message) {
    			HubCallback(callbackType, -1);
    		}
    	});
    	
        return 0;
    }
    
    /**
     * A missing temporary user gives M_E_INVALID, a locked one -1, and a logged-in session
     * M_E_ISCONN, in that order.
     */
    public static int loginTempUser(final int callbackType) {
    	if (isHubInit == false) {
    		return CSHubType.M_E_NOTSUP;
    	}
    	
    	TempUser tempUser = TempUser.getInstance();
    	if (tempUser.isExist() == false) {
    		return CSHubType.M_E_INVALID;
    	}
    	if (tempUser.isExist() == true && tempUser.isLock() == true) {
    		return -1;
    	}

    	if (CSHub.isUserLoggedIn() == true) {
    		return CSHubType.M_E_ISCONN;
    	}
    	
    	tempUser.login(new AsyncDelegateLogin() {
			
			@Override
			public void onSuccess(CurrentUser currentUser) {
				
				// The user is logged in on both CSHub and CSHubInternal, so both the public and
				// the internal login checks see the temporary login.
				CSHub.loginUser(currentUser);
				
				// 로그인 성공했을 경우 유저 정보를 같게
				CSHubInternal.getInstance().loginUser(currentUser);
				
				HubCallback(callbackType, 0);	
			}
			
			@Override
			public void onFail(Object returnObj, String code, String message) {

				HubCallback(callbackType, -1);
				
			}
		});
    	
        return 0;
    }
    
    /**
     * Returns 0 before init or when no temporary user exists; otherwise parses the stored id,
     * which throws NumberFormatException if it is not decimal text.
     */
    public static long getTempUserUniqueUserId() {
    	if (isHubInit == false) {
    		return 0;
    	}
    	
    	TempUser tempUser = TempUser.getInstance();
    	if (tempUser.isExist() == false) {
    		return 0;
    	}
    	
        return Long.parseLong(tempUser.getUniqueUserId());
    }
  
    
    /**
     * Sends a status change of false for the current user; the request's outcome is ignored and no
     * callback reaches native code. hubResume below does the same with true.
     */
    public static int hubPause() {
    	if (isHubInit == false) {
    		return CSHubType.M_E_NOTSUP;
    	}

    	if (!CSHubInternal.getInstance().isUserLoggedIn()) {
    		return CSHubType.M_E_ACCESS;
    	} 
    	
    	CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();

    	CSHubUpdate.getInstance().changeStatus(currentUser, false, new AsyncDelegateBasic() {
			
			@Override
			public void onSuccess(Object returnObj) {
				
			}
			
			@Override
			public void onFail(Object returnObj, String code, String message) {
				
			}
		});
    	
        return 0;
    }
    
    public static int hubResume() {
    	if (isHubInit == false) {
    		return CSHubType.M_E_NOTSUP;
    	}

    	if (!CSHubInternal.getInstance().isUserLoggedIn()) {
    		return CSHubType.M_E_ACCESS;
    	} 
    	
    	CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
    	    	
    	CSHubUpdate.getInstance().changeStatus(currentUser, true, new AsyncDelegateBasic() {
			
			@Override
			public void onSuccess(Object returnObj) {
				
			}
			
			@Override
			public void onFail(Object returnObj, String code, String message) {
				
			}
		});
    	
        return 0;
    }
    
    /**
     * The uid text is built before the checks, and ids of zero or less give M_E_INVALID. When the
     * user is already a friend, no request is sent and no HubCallback follows, so the caller only
     * gets the 0 return.
     */
    public static int requestMakeFriend(final long opponentUserId) {
    	
		final String uid = String.valueOf(opponentUserId);
    	
    	if (isHubInit == false) {
    		return CSHubType.M_E_NOTSUP;
    	}

    	if (!CSHubInternal.getInstance().isUserLoggedIn()) {
    		return CSHubType.M_E_ACCESS;
    	} 
    	
    	if(opponentUserId <= 0) {
    		return CSHubType.M_E_INVALID;
    	}
    	
    	boolean isFriend = CSHubInternal.getInstance().getCurrentUser().getFriendsManager().isFriend(uid);
    	if(isFriend) {
    		new Thread(new Runnable() {
                public void run() {
                }
            }).start();
    		
    	} else {
    		
    		CSHubInternal.getInstance().getCurrentUser().getFriendsManager().requestMakeFriend(uid, new AsyncFriendRequest(mainActivity, new AsyncDelegateFriendRequest() {

				@Override
				public void onSuccess(String opponentuid) {
					// Every callback here uses the fixed HubCommandType_FriendRequest command
					// instead of a caller-supplied type: success and an existing request from the
					// other side give 0, while failure and an existing request from this side give
					// -1.
					HubCallback(CSHubType.HubCommandType.HubCommandType_FriendRequest, 0);
				}

				@Override
				public void onFail(Object returnObj, String code, String message) {
					HubCallback(CSHubType.HubCommandType.HubCommandType_FriendRequest, -1);
				}

				// Already asked by me: no new request is made, as the profile screen reads it.
				@Override
				public void onAlreadyRequestFriendToYou(
						String opponentuid) {
					HubCallback(CSHubType.HubCommandType.HubCommandType_FriendRequest, -1);
				}

				// Already asked by them: the two are friends now.
				@Override
				public void onAlreadyRequestFriendToMe(
						String opponentuid, 
						String friendtype) {
					HubCallback(CSHubType.HubCommandType.HubCommandType_FriendRequest, 0);
				}
			}));
    	}
    	
        return 0;
    }
    
    
    /**
     * The action string is parsed with getFriendRequestActionTypeByString. Every successful
     * action, whichever type it is, reports 0 under HubCommandType_FriendRequestAction, and
     * failures and both already-answered cases report -1.
     */
    public static int setFriendRequestAction(final long opponentUserId, final String friendRequestActionType) {
    	final String uid = String.valueOf(opponentUserId);
    	if (isHubInit == false) {
    		return CSHubType.M_E_NOTSUP;
    	}

    	if (!CSHubInternal.getInstance().isUserLoggedIn()) {
    		return CSHubType.M_E_ACCESS;
    	} 
    	
    	if(opponentUserId <= 0) {
    		return CSHubType.M_E_INVALID;
    	}
    	
    	CSHubType.HubFriendRequestActionType actionType = CSHubType.getFriendRequestActionTypeByString(friendRequestActionType);  	
    	AsyncFriendRequestAction asyncFriendRequestAction =  new AsyncFriendRequestAction(mainActivity, new AsyncDelegateFriendRequestAction() {
			
			@Override
			public void onSuccess(
					String opponentuid,
					com.daldavel.hub.api.CSHubType.HubFriendRequestActionType actionType) {
				if (actionType.equals(CSHubType.HubFriendRequestActionType.HubFriendRequestActionType_Accept)) {
					
				} else if (actionType.equals(CSHubType.HubFriendRequestActionType.HubFriendRequestActionType_Cancel)) {
				
				} else if (actionType.equals(CSHubType.HubFriendRequestActionType.HubFriendRequestActionType_Deny)) {
				
				} else if (actionType.equals(CSHubType.HubFriendRequestActionType.HubFriendRequestActionType_Remove)) {
				} 
				HubCallback(CSHubType.HubCommandType.HubCommandType_FriendRequestAction, 0);
			}
			
			@Override
			public void onFail(
					Object returnObj,
					String code,
					String message
					) {
				HubCallback(CSHubType.HubCommandType.HubCommandType_FriendRequestAction, -1);
				
				if (code.equals("210")) {			
				}
			}

			// Already answered the other way: this action did not happen, as the Friends and
			// profile screens read it.
			@Override
			public void onAlreadyCancelBeforeAccept(
					String opponentuid,
					com.daldavel.hub.api.CSHubType.HubFriendRequestActionType actionType) {
				HubCallback(CSHubType.HubCommandType.HubCommandType_FriendRequestAction, -1);
			}

			@Override
			public void onAlreadyAcceptBeforeCancel(
					String opponentuid,
					com.daldavel.hub.api.CSHubType.HubFriendRequestActionType actionType,
					String friendType) {
				HubCallback(CSHubType.HubCommandType.HubCommandType_FriendRequestAction, -1);
			}
		});
    	CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
    	asyncFriendRequestAction.request(currentUser, uid, actionType);
    	
    	return 0;
    }
    
    public static int getFriendRequestList() {
    	if (isHubInit == false) {
    		return CSHubType.M_E_NOTSUP;
    	}

    	if (!CSHubInternal.getInstance().isUserLoggedIn()) {
    		return CSHubType.M_E_ACCESS;
    	} 

    	// Split as the Friends tab splits them.
    	final FriendsManager friendsManager = CSHubInternal.getInstance().getCurrentUser().getFriendsManager();
    	friendsManager.getFriendRequestList(new AsyncDelegateFriendRequestList() {
			@Override
			public void onSuccess(ArrayList<User> userList) {
				// The list is stored in friendsManager before the callback is queued, so it is in
				// place by the time native code receives 0.
				friendsManager.setFriendRequests(userList);
				HubCallback(CSHubType.HubCommandType.HubCommandType_FriendRequestList, 0);
			}

			@Override
			public void onFail(Object returnObj, String code, String message) {
				HubCallback(CSHubType.HubCommandType.HubCommandType_FriendRequestList, -1);
			}
		});
        return 0;
    }
    
    /**
     * A user already known to friendsManager is answered from memory on a new thread; any other
     * uid is fetched with AsyncFriendProfile. Both paths push an eleven-field record to native
     * code and send HubCommandType_UserProfile with two parameters: the key returned by
     * callHubAddUserData and the profile's uid.
     */
    public static int getUserProfile(final long opponentUserId) {
    	if (isHubInit == false) {
    		return CSHubType.M_E_NOTSUP;
    	}

    	if (!CSHubInternal.getInstance().isUserLoggedIn()) {
    		return CSHubType.M_E_ACCESS;
    	}

    	String uid = String.valueOf(opponentUserId);
    	
    	CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();

    	FriendsManager friendsManager = currentUser.getFriendsManager();
    	User user = friendsManager.findUserByUID(uid);
    	
    	if(user != null) {
    		
    		new Thread(new Runnable() {
                public void run() {
                	
                	// 유저 정보 더하기
            		// user의 property별로 다 넣으되, type에 해당하는 순으로 빼야 함.

                	class ParamForAddUser extends HubParamFactory{
                		
                		public ParamForAddUser(){
                			// 유저 등록 할 정보 기입
                			// uid:string, nickname:string, comment:string, status:string, gender:string, bloodtype:string, friendtype:string, countryCode:string, countryName:string, pubAvatarURL:string, privAvatarURL:string

                            AddParam(user.uid);
                            AddParam(user.nickname);
                            AddParam(user.comment);
                            AddParam(user.status);
                            AddParam(user.gender);
                            AddParam(user.bloodtype);
                            AddParam(user.friendtype);
                            AddParam(user.countryCode);
                            AddParam(user.countryName);
                            AddParam(user.pubavatar);
                            AddParam(user.privavatar);
                		}
                	};

                	// The string returned by the native call identifies the stored record and
                	// becomes parameter #0 of the profile callback.
                	String strUserInfo = callHubAddUserData(new ParamForAddUser().GetData(), new ParamForAddUser().GetDataCount());
        			
        			
        			// HubCommandType_UserProfile일 때, 반환하는 정보.
        			/*
        			    2개의 문자열 파라미터
        					#0 : 유저 정보가 저장된 unique 정보 (string) 
        					#1 : 호출한 uid (Opponent의 정보를 호출했어도 이값은 uid임) (string)
        			*/
                	class ParamForUserProfile extends HubParamFactory{
                		
                		public ParamForUserProfile(String strUserInfo, String uid){
                			AddParamType(HubParamFactory.ParamType.HubParamUser);
                			
                            AddParam(strUserInfo);
                            AddParam(uid);
                		}
                	};
        			
                	HubCallback(CSHubType.HubCommandType.HubCommandType_UserProfile, 0, new ParamForUserProfile(strUserInfo, user.uid));
                	
                }
            }).start();
    	} else {
    		// The server path reports the fetched userDetail; the friend lists and rewards it also
    		// receives are not used.
    		AsyncFriendProfile asyncFriendProfile = new AsyncFriendProfile(mainActivity, new AsyncDelegateFriendProfile() {
				public void onSuccess(User userDetail, ArrayList<User> friendsDetail, int totalfriends, ArrayList<GameItem> friendsReward, int totalrewards) {
					class ParamForAddUserProfile extends HubParamFactory{
                		
                		public ParamForAddUserProfile(User user){
                			// 유저 등록 할 정보 기입
                			// uid:string, nickname:string, comment:string, status:string, gender:string, bloodtype:string, friendtype:string, countryCode:string, countryName:string, pubAvatarURL:string, privAvatarURL:string

                            AddParam(user.uid);
                            AddParam(user.nickname);
                            AddParam(user.comment);
                            AddParam(user.status);
                            AddParam(user.gender);
                            AddParam(user.bloodtype);
                            AddParam(user.friendtype);
                            AddParam(user.countryCode);
                            AddParam(user.countryName);
                            AddParam(user.pubavatar);
                            AddParam(user.privavatar);
                		}
                	};

                	String strUserInfo = callHubAddUserData(new ParamForAddUserProfile(userDetail).GetData(), new ParamForAddUserProfile(userDetail).GetDataCount());
                	
                	/*
        			    2개의 문자열 파라미터
        					#0 : 유저 정보가 저장된 unique 정보 (string) 
        					#1 : 호출한 uid (Opponent의 정보를 호출했어도 이값은 uid임) (string)
        			*/
                	class ParamForUserProfile extends HubParamFactory{
                		
                		public ParamForUserProfile(String strUserInfo, String uid){
                			AddParamType(HubParamFactory.ParamType.HubParamUser);
                			
                            AddParam(strUserInfo);
                            AddParam(uid);
                		}
                	};
        			
                	HubCallback(CSHubType.HubCommandType.HubCommandType_UserProfile, 0, new ParamForUserProfile(strUserInfo, userDetail.uid));			
				}

				public void onFail(Object returnObj, String code, String message) {
					// Failure still sends a non-null, empty factory, so the callback goes through
					// the queue path with no data.
					HubParamFactory hpf = new HubParamFactory();

					// 전달 할 파라미터가 없다.
					
					HubCallback(CSHubType.HubCommandType.HubCommandType_UserProfile, -1, hpf);
				}
				
			});
    		
    		asyncFriendProfile.request(currentUser, uid, 0, 0);
    	}
    	
        return 0;
    }
    
    /**
     * Builds the list that userListType names: "AllFriends" (game friends, then other friends),
     * "GameFriends", "OtherFriends", "ReqByMe" or "ReqFromOther"; any other string returns null.
     * Element 0 is the user count, followed by one nested eleven-field record per user, so two
     * game friends and one other friend under AllFriends give a count of "3".
     */
    public static String[] createUserList(String userListType) {
    	//로컬 리소스로 부터 읽은 친구 명단 중 모든 친구 리스트를 가져옴
    	if(userListType.equals("AllFriends")) {
    		CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
            FriendsManager friendsManager = currentUser.getFriendsManager();

    		ArrayList<User> usersFriend = friendsManager.getFriendsOfGame();
    		ArrayList<User> usersOther = friendsManager.getFriendsOfOther();
    		
    		class ParamForUsersList extends HubParamFactory{
        		
        		public ParamForUsersList(ArrayList<User> usersFriend, ArrayList<User> usersOther){
        			/*
        			#0 : 유저수 
        			#1 ~ : usersFriend, usersOther 각 유저에 대한 11개의 유저 정보
        			*/
        			
        			AddParam(String.valueOf(usersFriend.size()+usersOther.size()));
        			
        			// Each user becomes its own HubParamFactory with the eleven fields in the
        			// usual record order, and is then added as a single nested parameter.
        			for(int i=0;i<usersFriend.size(); i++) {
        				HubParamFactory hpfListItem = new HubParamFactory();
                        hpfListItem.AddParam(usersFriend.get(i).uid);
                        hpfListItem.AddParam(usersFriend.get(i).nickname);
                        hpfListItem.AddParam(usersFriend.get(i).comment);
                        hpfListItem.AddParam(usersFriend.get(i).status);
                        hpfListItem.AddParam(usersFriend.get(i).gender);
                        hpfListItem.AddParam(usersFriend.get(i).bloodtype);
                        hpfListItem.AddParam(usersFriend.get(i).friendtype);
                        hpfListItem.AddParam(usersFriend.get(i).countryCode);
                        hpfListItem.AddParam(usersFriend.get(i).countryName);
                        hpfListItem.AddParam(usersFriend.get(i).pubavatar);
                        hpfListItem.AddParam(usersFriend.get(i).privavatar);
                        
                        AddParam(hpfListItem);
        			}
        			for(int i=0;i<usersOther.size(); i++) {
        				HubParamFactory hpfListItem = new HubParamFactory();
                        hpfListItem.AddParam(usersOther.get(i).uid);
                        hpfListItem.AddParam(usersOther.get(i).nickname);
                        hpfListItem.AddParam(usersOther.get(i).comment);
                        hpfListItem.AddParam(usersOther.get(i).status);
                        hpfListItem.AddParam(usersOther.get(i).gender);
                        hpfListItem.AddParam(usersOther.get(i).bloodtype);
                        hpfListItem.AddParam(usersOther.get(i).friendtype);
                        hpfListItem.AddParam(usersOther.get(i).countryCode);
                        hpfListItem.AddParam(usersOther.get(i).countryName);
                        hpfListItem.AddParam(usersOther.get(i).pubavatar);
                        hpfListItem.AddParam(usersOther.get(i).privavatar);

        				AddParam(hpfListItem);
        			}
        		}
        	};
        	
        	return new ParamForUsersList(usersFriend, usersOther).GetData();

    	} else if(userListType.equals("GameFriends")) {
    		CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
            FriendsManager friendsManager = currentUser.getFriendsManager();
      		
    		ArrayList<User> usersFriend = friendsManager.getFriendsOfGame();
    		
    		class ParamForUsersList extends HubParamFactory{
        		
        		public ParamForUsersList(ArrayList<User> usersFriend){
        			/*
        			#0 : 유저수 
        			#1 ~ : usersFriend 각 유저에 대한 11개의 유저 정보
        			*/
        			
        			AddParam(String.valueOf(usersFriend.size()));
        			
        			for(int i=0;i<usersFriend.size(); i++) {
        				HubParamFactory hpfListItem = new HubParamFactory();
                        hpfListItem.AddParam(usersFriend.get(i).uid);
                        hpfListItem.AddParam(usersFriend.get(i).nickname);
                        hpfListItem.AddParam(usersFriend.get(i).comment);
                        hpfListItem.AddParam(usersFriend.get(i).status);
                        hpfListItem.AddParam(usersFriend.get(i).gender);
                        hpfListItem.AddParam(usersFriend.get(i).bloodtype);
                        hpfListItem.AddParam(usersFriend.get(i).friendtype);
                        hpfListItem.AddParam(usersFriend.get(i).countryCode);
                        hpfListItem.AddParam(usersFriend.get(i).countryName);
                        hpfListItem.AddParam(usersFriend.get(i).pubavatar);
                        hpfListItem.AddParam(usersFriend.get(i).privavatar);
                        
                        AddParam(hpfListItem);
        			}
        			
        		}
        	};
        	
        	return new ParamForUsersList(usersFriend).GetData();
    		
    	} else if(userListType.equals("OtherFriends")) {
    		CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
            FriendsManager friendsManager = currentUser.getFriendsManager();
            
    		ArrayList<User> usersOther = friendsManager.getFriendsOfOther();
    		
    		class ParamForUsersList extends HubParamFactory{
        		
        		public ParamForUsersList(ArrayList<User> usersOther){
        			/*
        			#0 : 유저수 
        			#1 ~ : usersOther 각 유저에 대한 11개의 유저 정보
        			*/
        			
        			AddParam(String.valueOf(usersOther.size()));
        			
        			for(int i=0;i<usersOther.size(); i++) {
        				HubParamFactory hpfListItem = new HubParamFactory();
                        hpfListItem.AddParam(usersOther.get(i).uid);
                        hpfListItem.AddParam(usersOther.get(i).nickname);
                        hpfListItem.AddParam(usersOther.get(i).comment);
                        hpfListItem.AddParam(usersOther.get(i).status);
                        hpfListItem.AddParam(usersOther.get(i).gender);
                        hpfListItem.AddParam(usersOther.get(i).bloodtype);
                        hpfListItem.AddParam(usersOther.get(i).friendtype);
                        hpfListItem.AddParam(usersOther.get(i).countryCode);
                        hpfListItem.AddParam(usersOther.get(i).countryName);
                        hpfListItem.AddParam(usersOther.get(i).pubavatar);
                        hpfListItem.AddParam(usersOther.get(i).privavatar);

        				AddParam(hpfListItem);
        			}
        			
        		}
        	};
        	
        	return new ParamForUsersList(usersOther).GetData();
    		
    	} else if(userListType.equals("ReqByMe")) {
    		CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
            FriendsManager friendsManager = currentUser.getFriendsManager();
            
    		// Requests sent by the current user come from getFriendsOfRequestToYou, and requests
    		// received come from getFriendsOfRequestToMe below; the names swap viewpoint between
    		// the list type and the manager call.
    		ArrayList<User> usersReqByMe = friendsManager.getFriendsOfRequestToYou();
    		
    		class ParamForUsersList extends HubParamFactory{
        		
        		public ParamForUsersList(ArrayList<User> usersReqByMe){
        			/*
        			#0 : 유저수 
        			#1 ~ : usersReqByMe 각 유저에 대한 11개의 유저 정보
        			*/
        			
        			AddParam(String.valueOf(usersReqByMe.size()));
        			
        			for(int i=0;i<usersReqByMe.size(); i++) {
        				HubParamFactory hpfListItem = new HubParamFactory();
                        hpfListItem.AddParam(usersReqByMe.get(i).uid);
                        hpfListItem.AddParam(usersReqByMe.get(i).nickname);
                        hpfListItem.AddParam(usersReqByMe.get(i).comment);
                        hpfListItem.AddParam(usersReqByMe.get(i).status);
                        hpfListItem.AddParam(usersReqByMe.get(i).gender);
                        hpfListItem.AddParam(usersReqByMe.get(i).bloodtype);
                        hpfListItem.AddParam(usersReqByMe.get(i).friendtype);
                        hpfListItem.AddParam(usersReqByMe.get(i).countryCode);
                        hpfListItem.AddParam(usersReqByMe.get(i).countryName);
                        hpfListItem.AddParam(usersReqByMe.get(i).pubavatar);
                        hpfListItem.AddParam(usersReqByMe.get(i).privavatar);

        				AddParam(hpfListItem);
        			}
        			
        		}
        	};
        	
        	return new ParamForUsersList(usersReqByMe).GetData();
    		
    	} else if(userListType.equals("ReqFromOther")) {
    		CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
            FriendsManager friendsManager = currentUser.getFriendsManager();
            
    		ArrayList<User> usersReqFromOther = friendsManager.getFriendsOfRequestToMe();
    		
    		class ParamForUsersList extends HubParamFactory{
        		
        		public ParamForUsersList(ArrayList<User> usersReqFromOther){
        			/*
        			#0 : 유저수 
        			#1 ~ : usersReqFromOther 각 유저에 대한 11개의 유저 정보
        			*/
        			
        			AddParam(String.valueOf(usersReqFromOther.size()));
        			
        			for(int i=0;i<usersReqFromOther.size(); i++) {
        				HubParamFactory hpfListItem = new HubParamFactory();
                        hpfListItem.AddParam(usersReqFromOther.get(i).uid);
                        hpfListItem.AddParam(usersReqFromOther.get(i).nickname);
                        hpfListItem.AddParam(usersReqFromOther.get(i).comment);
                        hpfListItem.AddParam(usersReqFromOther.get(i).status);
                        hpfListItem.AddParam(usersReqFromOther.get(i).gender);
                        hpfListItem.AddParam(usersReqFromOther.get(i).bloodtype);
                        hpfListItem.AddParam(usersReqFromOther.get(i).friendtype);
                        hpfListItem.AddParam(usersReqFromOther.get(i).countryCode);
                        hpfListItem.AddParam(usersReqFromOther.get(i).countryName);
                        hpfListItem.AddParam(usersReqFromOther.get(i).pubavatar);
                        hpfListItem.AddParam(usersReqFromOther.get(i).privavatar);

        				AddParam(hpfListItem);
        			}
        			
        		}
        	};
        	
        	return new ParamForUsersList(usersReqFromOther).GetData();
    		
    	}
    	
        return null;
    }
    
    /**
     * Unlike the session login, there is no fallback to the US flag here: strCountryCode must name
     * a flag that CountryFlag knows, because the JPEG, PNG and Native paths dereference the
     * drawable. URL and Wrapper return null.
     */
    public static byte[] HubGetCountryFlagByCode(String strImgType, String strCountryCode) {
		byte[] byteArr = null;
		
		CountryFlag cf = CountryFlag.getInstance();
		BitmapDrawable dwFlag = cf.getDrawableWithCountry2Code(strCountryCode);
		CSHubType.HubImageType eImgType = CSHubType.getImageTypeByString(strImgType);
		if(eImgType.equals(CSHubType.HubImageType.HubImageType_URL)) {
			
		} else if (eImgType.equals(CSHubType.HubImageType.HubImageType_Jpeg)) {
			ByteArrayOutputStream fos = new ByteArrayOutputStream();  
			dwFlag.getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, fos);
			byteArr = fos.toByteArray();
			try {
				fos.close();
			} catch (Exception e) {
			}
		} else if (eImgType.equals(CSHubType.HubImageType.HubImageType_Png)) {
			ByteArrayOutputStream fos = new ByteArrayOutputStream();  
			dwFlag.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, fos);
			byteArr = fos.toByteArray();
			
			try {
				fos.close();
			} catch (Exception e) {
			}
		} else if (eImgType.equals(CSHubType.HubImageType.HubImageType_Native)) {
			byteArr = Util.getByteArrFromBitmap(dwFlag.getBitmap());
			
		} else if (eImgType.equals(CSHubType.HubImageType.HubImageType_Wrapper)) {
			
		}
		
		
		
		return byteArr;
	}
	
    /**
     * Turns the raw bitmap bytes from Util.getBitmapFromByteArr into the requested encoding; the
     * JPEG and PNG paths use quality 100 as in the other image getters.
     */
    public static byte[] HubGetUserAvatarData(byte[] byArrayBitmap, String strImgType, String strAvatarSize) {

		byte[] byteArr = null;
		CSHubType.HubImageType eImgType = CSHubType.getImageTypeByString(strImgType);

		final Bitmap bmp_avatar = Util.getBitmapFromByteArr(byArrayBitmap);

		if(eImgType.equals(CSHubType.HubImageType.HubImageType_URL)) {
			//type==URL일 때 byteArr == null 반환
		} else if(eImgType.equals(CSHubType.HubImageType.HubImageType_Jpeg)) {
			ByteArrayOutputStream fos = new ByteArrayOutputStream();  
			bmp_avatar.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			byteArr = fos.toByteArray();
			
			try {
				fos.close();
			} catch (Exception e) {
			}
		} else if (eImgType.equals(CSHubType.HubImageType.HubImageType_Png)) {
			ByteArrayOutputStream fos = new ByteArrayOutputStream();  
			bmp_avatar.compress(Bitmap.CompressFormat.PNG, 100, fos);
			byteArr = fos.toByteArray();
			
			try {
				fos.close();
			} catch (Exception e) {
			}
		} else if (eImgType.equals(CSHubType.HubImageType.HubImageType_Native)) {
			byteArr = Util.getByteArrFromBitmap(bmp_avatar);
			
		} else if (eImgType.equals(CSHubType.HubImageType.HubImageType_Wrapper)) {
			
		}
		
		return byteArr;
	}
	
	/**
	 * Returns 0 at once. A background thread fetches the bitmap through RosemaryHttp's cache,
	 * converts it to bytes and hands it to native code; a failure in those steps is dropped, yet
	 * the LoginAvatarDownload event is still sent afterwards.
	 */
	public static int HubDownloadUserAvatar(final String uid, final String url, final String strAvatarType, final String strAvatarSize) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				RosemaryHttp rosemaryHttp = HttpClient.getRosemaryHttp();
				
				try {
					Bitmap bmp_avatar = rosemaryHttp.getCachedBitmap(url);
					byte[] byArray_bitmap = Util.getByteArrFromBitmap(bmp_avatar);
					
					callHubAddUserAvatar(uid, strAvatarType, byArray_bitmap);
					
				
				} catch (Exception e) {
				}
				
				// The type is matched by enum name and defaults to Public, so a name that matches
				// nothing is treated as public and sent as 1.
				CSHubType.HubUserAvatarType avatarType = CSHubType.HubUserAvatarType.HubUserAvatarType_Public;
				for(int i = 0;i < CSHubType.HubUserAvatarType.values().length;i++) {
					if(CSHubType.HubUserAvatarType.values()[i].name().equals(strAvatarType)) {
						avatarType = CSHubType.HubUserAvatarType.values()[i];
					}
				}
				
				class ParamForAddUserAvatar extends HubParamFactory{
					
					public ParamForAddUserAvatar(CSHubType.HubUserAvatarType avatarType){
						AddParamType(HubParamFactory.ParamType.HubParamAvatar);
						
						// Parameter #0 is the fixed text "0" here, where the session login sends
						// currentUser.hashCode(); the size string is passed through as given.
						AddParam("0");
						AddParam(String.valueOf(uid));
						
						if(avatarType == CSHubType.HubUserAvatarType.HubUserAvatarType_Private) {
							AddParam(String.valueOf(0));
						} else {
							AddParam(String.valueOf(1));
						}

						AddParam(strAvatarSize);
					}
				};
				
				HubEventCallback(CSHubType.HubEventType.HubEventType_LoginAvatarDownload, new ParamForAddUserAvatar(avatarType));
			}
		}).start();
		
		
		return 0;
	}
	
	public static int HubReleaseAllCachedAvatarImage() {
		return 0;
	}
	
	public static int HubReleaseTabResources() {
		return 0;
	}
	
	public static int HubSetReleaseGameTabWhenMainClosed() {
		return 0;
	}
	
	/**
	 * Path is directory/filename, or ./filename when directory is null or empty. Entries are
	 * copied in 2048-byte chunks, and any exception, including an entry rejected by
	 * resolveZipEntryFile, closes the open streams and returns -1; a clean run returns 0.
	 */
	public static int HubUnCompressData(String strUnCompresstype, String filename, String directory) {
		ZipInputStream zis = null;
		FileOutputStream fos = null;
		try 
		{
			String path;
			if(directory == null || directory.length() == 0)
			{
				path = "./" + filename;
			}
			else
			{
				path = directory + "/" + filename;
			}
			
			FileInputStream fis = new FileInputStream(path);
			CheckedInputStream checksum = new CheckedInputStream(fis, new Adler32());
			zis = new ZipInputStream(new BufferedInputStream(checksum));
			
			// Entries are written into the directory holding the archive; resolveZipEntryFile
			// rejects any entry whose canonical path falls outside it.
			File outputBase = new File(path).getCanonicalFile().getParentFile();
			ZipEntry entry;
			while((entry = zis.getNextEntry()) != null)
			{
				int count;
				byte data[] = new byte[2048];
				// Write the files to the disk
				File target = resolveZipEntryFile(outputBase, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// Parent folders are created for each file, because an archive may list a file
				// before its directory entry or leave that entry out.
				target.getParentFile().mkdirs();
				fos = new FileOutputStream(target);
				BufferedOutputStream dest = new BufferedOutputStream(fos, 2048);
				while ((count = zis.read(data, 0, 2048)) != -1) {
					dest.write(data, 0, count);
				}
				dest.flush();
				// Closing the buffered stream also closes fos; the catch block may close fos a
				// second time, which FileOutputStream allows.
				dest.close();
			}
			zis.close();
			
 		} 
		catch(Exception e) 
		{
			// The archive and the entry being written are closed before failing.
			try {
				if (fos != null) fos.close();
				if (zis != null) zis.close();
			} catch (IOException closeFailed) {
			}
 		    return -1;
		}
		
		return 0;
	}
	
	/**
	 * Canonicalizes baseDir plus entryName and requires the result to start with baseDir followed
	 * by a separator. For base /data/app, "../app2/x" resolves to /data/app2/x and is rejected, as
	 * is a name that resolves to the base directory itself; baseDir is expected to be canonical
	 * already.
	 */
	private static File resolveZipEntryFile(File baseDir, String entryName) throws IOException {
		File target = new File(baseDir, entryName).getCanonicalFile();
		String basePath = baseDir.getPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		if (!target.getPath().startsWith(basePath)) {
			throw new IOException("Zip entry outside of target directory: " + entryName);
		}
		return target;
	}
	
	/**
	 * Implemented by the native library; HubInitializeJNI calls it right after mainActivity is
	 * set.
	 */
	private static native void callCSHubInitialize();

	private static native void callHubEventCallback(int type, String[] data, int count);
	
	/**
	 * Receives the command ordinal or caller-supplied type, the error code, and an optional string
	 * array with its element count; a null array is always paired with 0.
	 */
	private static native void callHubCallback(int type, int errorCode, String[] data, int count);
	
	/**
	 * Looks up the GL surface view by resource name and queues the native call with
	 * GLSurfaceView.queueEvent, so native code is only ever entered on the GL thread. Only errors
	 * raised while queuing are dropped here; an error inside the queued Runnable happens later on
	 * the GL thread.
	 */
	public static void HubCallback(final int type, final int errorCode){
        try {
			GLSurfaceView wrapperView = (GLSurfaceView)mainActivity.findViewById(Resource.R("R.id.glsurfaceview"));
			wrapperView.queueEvent(new Runnable() {
				public void run() {
				    callHubCallback(type, errorCode, null, 0);
				}
			});
		} catch (Exception | UnsatisfiedLinkError e) {
		}
        
    }
	
	/**
	 * GetData and GetDataCount run when the queued Runnable runs, not when this is called, so any
	 * change made to hpf before then is what native code sees. A null hpf falls back to the
	 * no-data overload.
	 */
	public static void HubCallback(final int type, final int errorCode, final HubParamFactory hpf){
		try {
			if(hpf == null) {
				HubCallback(type, errorCode);
			} else {
				GLSurfaceView wrapperView = (GLSurfaceView)mainActivity.findViewById(Resource.R("R.id.glsurfaceview"));
				wrapperView.queueEvent(new Runnable() {
					public void run() {
					    callHubCallback(type, errorCode, hpf.GetData(), hpf.GetDataCount());
					}
				});
			}
		} catch (Exception | UnsatisfiedLinkError e) {
		}
    }
	
	/**
	 * The command's ordinal is sent, so reordering HubCommandType constants changes the numbers
	 * native code receives; HubCallbackGetStringByOrdinal and HubCallbackGetOrdinalByString
	 * translate between the two forms.
	 */
	public static void HubCallback(final CSHubType.HubCommandType type, final int errorCode){
		try {
			GLSurfaceView wrapperView = (GLSurfaceView)mainActivity.findViewById(Resource.R("R.id.glsurfaceview"));
			wrapperView.queueEvent(new Runnable() {
				public void run() {
				    callHubCallback(type.ordinal(), errorCode, null, 0);
				}
			});
		} catch (Exception | UnsatisfiedLinkError e) {
		}
        
    }
	
	public static void HubCallback(final CSHubType.HubCommandType type, final int errorCode, final HubParamFactory hpf){
		try {
			if(hpf == null) {
				HubCallback(type, errorCode);
			} else {
				GLSurfaceView wrapperView = (GLSurfaceView)mainActivity.findViewById(Resource.R("R.id.glsurfaceview"));
				wrapperView.queueEvent(new Runnable() {
					public void run() {
					    callHubCallback(type.ordinal(), errorCode, hpf.GetData(), hpf.GetDataCount());
					}
				});
			}
		} catch (Exception | UnsatisfiedLinkError e) {
		}
    }

	/**
	 * Event counterpart of HubCallback: sends HubEventType ordinals through callHubEventCallback
	 * on the GL thread, with the same rule that reordering the enum changes the numbers native
	 * code sees.
	 */
	public static void HubEventCallback(final CSHubType.HubEventType type){
	    try {
			GLSurfaceView wrapperView = (GLSurfaceView)mainActivity.findViewById(Resource.R("R.id.glsurfaceview"));
			wrapperView.queueEvent(new Runnable() {
				public void run() {
				    callHubEventCallback(type.ordinal(), null, 0);
				}
			});
		} catch (Exception | UnsatisfiedLinkError e) {
		}
	        
	 }
	 
	public static void HubEventCallback(final CSHubType.HubEventType type, final HubParamFactory hpf){
		try {
			if(hpf == null) {
				HubEventCallback(type);
			} else {
				GLSurfaceView wrapperView = (GLSurfaceView)mainActivity.findViewById(Resource.R("R.id.glsurfaceview"));
				wrapperView.queueEvent(new Runnable() {
					public void run() {
					    callHubEventCallback(type.ordinal(), hpf.GetData(), hpf.GetDataCount());
					}
				});
			}
		} catch (Exception | UnsatisfiedLinkError e) {
		}	    
	}
	
	/**
	 * Bounds check on both ends: -1, or a value equal to the number of commands, gives null
	 * instead of an ArrayIndexOutOfBoundsException.
	 */
	public static String HubCallbackGetStringByOrdinal(int ordinal) {
		if((ordinal >= 0) && (CSHubType.HubCommandType.values().length > ordinal)) {
			return CSHubType.HubCommandType.values()[ordinal].name();
		} else {
			return null;
		}
	}
	
	/**
	 * Linear search by exact, case-sensitive name; the ordinal returned equals the loop index, and
	 * -1 means no constant matched.
	 */
	public static int HubCallbackGetOrdinalByString(String enumString) {
		for(int i = 0;i < CSHubType.HubCommandType.values().length;i++) {
			if(CSHubType.HubCommandType.values()[i].name().equals(enumString)) {
				return CSHubType.HubCommandType.values()[i].ordinal();
			}
		}
		return -1;
	}
	
	/**
	 * Same bounds rule as HubCallbackGetStringByOrdinal, applied to HubEventType.
	 */
	public static String HubEventCallbackGetStringByOrdinal(int ordinal) {
		if((ordinal >= 0) && (CSHubType.HubEventType.values().length > ordinal)) {
			return CSHubType.HubEventType.values()[ordinal].name();
		} else {
			return null;
		}
	}
	
	public static int HubEventCallbackGetOrdinalByString(String enumString) {
		for(int i = 0;i < CSHubType.HubEventType.values().length;i++) {
			if(CSHubType.HubEventType.values()[i].name().equals(enumString)) {
				return CSHubType.HubEventType.values()[i].ordinal();
			}
		}
		return -1;
	}
	
	/**
	 * Stores one eleven-field user record on the native side and returns the key string that
	 * getUserProfile forwards as profile parameter #0.
	 */
	public static native String callHubAddUserData(String[] data, int count);
	
	/**
	 * Receives avatar bytes produced by Util.getByteArrFromBitmap, together with the avatar type
	 * name as given by the caller.
	 */
	public static native void callHubAddUserAvatar(String uid, String avatarType, byte[] bitmapData);
	

}
