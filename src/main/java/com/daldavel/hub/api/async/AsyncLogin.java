/*
 * Signs a user in with an id and password on a background thread and reports the outcome to a
 * delegate. On a result code of "100" it builds a CurrentUser from the server's key/value reply
 * and resolves the country name and flag bitmap. It then starts two more threads: one downloads
 * avatars and fires a public and a private avatar event, the other loads the friend list and fires
 * a friend-list callback. onSuccess is called without waiting for either thread. Any other reply
 * is turned into a code and message for onFail, and the two request overloads differ only in
 * temporary-user creation and logging.
 */
package com.daldavel.hub.api.async;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.daldavel.hub.activity.HubConstant;
import com.daldavel.hub.api.CSHubType;
import com.daldavel.hub.api.resource.CountryFlag;
import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.jni.HubParamFactory;
import com.daldavel.hub.rosemary.RosemaryWSAuth;
import com.daldavel.hub.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class AsyncLogin {
	/**
	 * Held until a result is delivered; it is used only to load the localized fallback error
	 * message, then set to null.
	 */
	Context mContext;
	/**
	 * Receives onSuccess or onFail from the worker thread, not from the thread that called
	 * request.
	 */
	AsyncDelegateLogin mDelegate;

	public AsyncLogin( Context context, AsyncDelegateLogin delegate ) {
		this.mContext = context;
		this.mDelegate = delegate;
	}

	/**
	 * Returns at once; the network call and every delegate callback happen on a new thread, so
	 * delegate code that touches views has to switch to the UI thread itself.
	 */
	public void request( final String id, final String pw ) {
		
		Thread t = new Thread(new Runnable(){
			public void run(){
				
				RosemaryWSAuth auth = new RosemaryWSAuth();
				final HashMap<String, String> returnObj = auth.setLogin(id, pw);
				
				// A "result" of "100" is the only success case; a map without that key, or with
				// any other code, goes to the failure branch.
				if (returnObj.containsKey("result") && returnObj.get("result").equals("100")) {
					final CurrentUser currentUser = new CurrentUser();
					currentUser.uid = returnObj.get("uid");
					currentUser.did = returnObj.get("did");
					currentUser.sessionkey = returnObj.get("sessionkey");
					currentUser.email = returnObj.get("email");
					currentUser.nickname = returnObj.get("nickname");
					currentUser.phonenumber = returnObj.get("phonenumber");
					// Country codes are stored upper-cased, e.g. "kr" becomes "KR", before being
					// used as the lookup key for both the name and the flag.
					currentUser.countryCode = returnObj.get("country").toUpperCase();
		
					//for get country name
					currentUser.countryName = CountryFlag.getInstance().getCountryNameWithCountry2Code(currentUser.countryCode);
		
					//for get flag
					Drawable iconDrawable = CountryFlag.getInstance().getDrawableWithCountry2Code(currentUser.countryCode);
		
					// Unknown codes get the US flag so bmp_flag is still set; the country name
					// lookup above has no such fallback.
					if(iconDrawable == null)
					{
						iconDrawable = CountryFlag.getInstance().getDrawableWithCountry2Code("US");
					}
		
					Bitmap flg = ((BitmapDrawable)iconDrawable).getBitmap();
		
					currentUser.bmp_flag = flg;
					currentUser.birthday = returnObj.get("birthday");
					currentUser.gender = returnObj.get("gender");
					currentUser.bloodtype = returnObj.get("bloodtype");
					currentUser.pubavatar = returnObj.get("pubavatar");
					currentUser.privavatar = returnObj.get("privavatar");
					currentUser.comment = returnObj.get("comment");
					currentUser.auth = returnObj.get("auth");
		
					// Avatar bitmaps are fetched off this thread, then two LoginAvatarDownload
					// events are raised with the same user_data and uid, public flag 1 and then 0,
					// both for the 100px size.
					new Thread(new Runnable(){
						public void run()
						{
							currentUser.setAvatarBitmapFromServer();
							
							HubParamFactory hubParamFactoryPub = new HubParamFactory();
							hubParamFactoryPub.AddParamType(HubParamFactory.ParamType.HubParamAvatar);
							// user_data carries the CurrentUser's hashCode as a string, so both
							// events name the same user object.
							hubParamFactoryPub.AddParam(String.valueOf(currentUser.hashCode()));	//user_data
							hubParamFactoryPub.AddParam(String.valueOf(currentUser.uid));		//uid
							hubParamFactoryPub.AddParam(String.valueOf(1));						//public
							hubParamFactoryPub.AddParam(CSHubType.HubUserAvatarSize.HubUserAvatarSize_100px.name());	//size
							
							HubConstant.HubEventCallback(CSHubType.HubEventType.HubEventType_LoginAvatarDownload, hubParamFactoryPub);
											
							HubParamFactory hubParamFactoryPri = new HubParamFactory();
							hubParamFactoryPri.AddParamType(HubParamFactory.ParamType.HubParamAvatar);
							hubParamFactoryPri.AddParam(String.valueOf(currentUser.hashCode()));	//user_data
							hubParamFactoryPri.AddParam(String.valueOf(currentUser.uid));		//uid
							hubParamFactoryPri.AddParam(String.valueOf(0));						//public
							hubParamFactoryPri.AddParam(CSHubType.HubUserAvatarSize.HubUserAvatarSize_100px.name());	//size
							
							HubConstant.HubEventCallback(CSHubType.HubEventType.HubEventType_LoginAvatarDownload, hubParamFactoryPri);	
						}
					}).start();
					
					// Friend list loading runs in its own thread, independent of the avatar
					// thread, and reports HubCommandType_FriendList with M_E_SUCCESS once
					// setFriendsFromServer returns.
					new Thread(new Runnable(){
						public void run()
						{
							currentUser.getFriendsManager().setFriendsFromServer();	
							HubConstant.HubCallback(CSHubType.HubCommandType.HubCommandType_FriendList, CSHubType.M_E_SUCCESS);
						}
					}).start();
					
					// Called right after starting the two helper threads, so the delegate gets the
					// user before avatars and friends are loaded.
					mDelegate.onSuccess( currentUser );
					// Drops the context and delegate once the result is delivered, so this object
					// no longer references them.
					mContext = null;
					mDelegate = null;
				} else {
					// These empty strings are what onFail receives when the reply has none of the
					// result or error keys.
					String resultCode = "";
					String resultMessage = "";
					// The result/resultmsg pair is checked before errorcode/errormsg; if only
					// "resultmsg" is present, resultCode ends up null.
					if( returnObj.containsKey("result") || returnObj.containsKey("resultmsg") ) {
						resultCode = returnObj.get("result");
						try {
							// resultmsg is tokenized by "|" and its second token is the message,
							// e.g. "E01|Wrong password" gives "Wrong password"; a resultmsg with
							// fewer than two tokens makes get(1) throw and lands in the catch.
							ArrayList<String> errorMsgList = Util.stringToArrayListByToken(returnObj.get("resultmsg"), "|");
							resultMessage = errorMsgList.get(1);
							CSHubInternal.log("dev", resultMessage + "error 1");
						} catch( Exception e ) {
							//예외처리시 Network 오류메시지 노출
							resultMessage = mContext.getResources().getString( Resource.R("R.string.HUB_ERRORMSG_NETWORK_OFFLINE"));
							CSHubInternal.log("dev", resultMessage + "error 2");
						}					
					} else if( returnObj.containsKey("errorcode") || returnObj.containsKey("errormsg") ) {
						resultCode = returnObj.get("errorcode");
						resultMessage = returnObj.get("errormsg");
						CSHubInternal.log("dev", resultMessage + "error 3");	
					}
					
					mDelegate.onFail( returnObj, resultCode, resultMessage );
					mContext = null;
					mDelegate = null;
				}
			}
		});
		t.start();
	}
	
	// Login that creates a temporary user when isTempUser is set
	public void request( final String id, final String pw, final boolean isTempUser )
	{
		
		// Same flow as the two-argument request, except the user object is built with the
		// temporary-user constructor when isTempUser is true, and no dev log lines are written on
		// failure.
		Thread t = new Thread(new Runnable(){
			public void run(){
				
				RosemaryWSAuth auth = new RosemaryWSAuth();
				final HashMap<String, String> returnObj = auth.setLogin(id, pw);
				
				if (returnObj.containsKey("result") && returnObj.get("result").equals("100")) {
					final CurrentUser currentUser;
	
					if(isTempUser)
					{
						currentUser = new CurrentUser(true);
					}
					else
					{
						currentUser = new CurrentUser();
					}
					
					currentUser.uid = returnObj.get("uid");
					currentUser.did = returnObj.get("did");
					currentUser.sessionkey = returnObj.get("sessionkey");
					currentUser.email = returnObj.get("email");
					currentUser.nickname = returnObj.get("nickname");
					currentUser.phonenumber = returnObj.get("phonenumber");
					currentUser.countryCode = returnObj.get("country").toUpperCase();
		
					//for get country name
					currentUser.countryName = CountryFlag.getInstance().getCountryNameWithCountry2Code(currentUser.countryCode);
		
					//for get flag
					Drawable iconDrawable = CountryFlag.getInstance().getDrawableWithCountry2Code(currentUser.countryCode);
		
					if(iconDrawable == null)
					{
						iconDrawable = CountryFlag.getInstance().getDrawableWithCountry2Code("US");
					}
		
					Bitmap flg = ((BitmapDrawable)iconDrawable).getBitmap();
		
					currentUser.bmp_flag = flg;
					currentUser.birthday = returnObj.get("birthday");
					currentUser.gender = returnObj.get("gender");
					currentUser.bloodtype = returnObj.get("bloodtype");
					currentUser.pubavatar = returnObj.get("pubavatar");
					currentUser.privavatar = returnObj.get("privavatar");
					currentUser.comment = returnObj.get("comment");
					currentUser.auth = returnObj.get("auth");
		
					new Thread(new Runnable(){
						public void run()
						{
							currentUser.setAvatarBitmapFromServer();
							
							HubParamFactory hubParamFactoryPub = new HubParamFactory();
							hubParamFactoryPub.AddParamType(HubParamFactory.ParamType.HubParamAvatar);
							hubParamFactoryPub.AddParam(String.valueOf(currentUser.hashCode()));	//user_data
							hubParamFactoryPub.AddParam(String.valueOf(currentUser.uid));		//uid
							hubParamFactoryPub.AddParam(String.valueOf(1));						//public
							hubParamFactoryPub.AddParam(CSHubType.HubUserAvatarSize.HubUserAvatarSize_100px.name());	//size
							
							HubConstant.HubEventCallback(CSHubType.HubEventType.HubEventType_LoginAvatarDownload, hubParamFactoryPub);
											
							HubParamFactory hubParamFactoryPri = new HubParamFactory();
							hubParamFactoryPri.AddParamType(HubParamFactory.ParamType.HubParamAvatar);
							hubParamFactoryPri.AddParam(String.valueOf(currentUser.hashCode()));	//user_data
							hubParamFactoryPri.AddParam(String.valueOf(currentUser.uid));		//uid
							hubParamFactoryPri.AddParam(String.valueOf(0));						//public
							hubParamFactoryPri.AddParam(CSHubType.HubUserAvatarSize.HubUserAvatarSize_100px.name());	//size
							
							HubConstant.HubEventCallback(CSHubType.HubEventType.HubEventType_LoginAvatarDownload, hubParamFactoryPri);	
						}
					}).start();
					
					new Thread(new Runnable(){
						public void run()
						{
							currentUser.getFriendsManager().setFriendsFromServer();	
							HubConstant.HubCallback(CSHubType.HubCommandType.HubCommandType_FriendList, CSHubType.M_E_SUCCESS);
						}
					}).start();
					
					// As in the other overload, onSuccess runs before the avatar and friend
					// threads finish, and the references are cleared afterwards.
					mDelegate.onSuccess( currentUser );
					mContext = null;
					mDelegate = null;
				} else {
					String resultCode = "";
					String resultMessage = "";
					if( returnObj.containsKey("result") || returnObj.containsKey("resultmsg") ) {
						resultCode = returnObj.get("result");
						try {
							ArrayList<String> errorMsgList = Util.stringToArrayListByToken(returnObj.get("resultmsg"), "|");
							resultMessage = errorMsgList.get(1);
						} catch( Exception e ) {
							//예외처리시 Network 오류메시지 노출
							resultMessage = mContext.getResources().getString( Resource.R("R.string.HUB_ERRORMSG_NETWORK_OFFLINE"));
						}					
					} else if( returnObj.containsKey("errorcode") || returnObj.containsKey("errormsg") ) {
						resultCode = returnObj.get("errorcode");
						resultMessage = returnObj.get("errormsg");
					}
					
					mDelegate.onFail( returnObj, resultCode, resultMessage );
					mContext = null;
					mDelegate = null;
				}
			}
		});
		t.start();
	}
}
