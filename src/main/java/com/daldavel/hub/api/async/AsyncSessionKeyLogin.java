/*
 * Restores a login from a saved uid, device id and session key on a background thread, reporting
 * the outcome to a delegate. If the uid matches the id stored in the TempUser singleton, the user
 * is built as a temporary user before the server is asked. On result "100" it fills the user from
 * the reply, resolves country name and flag, starts the avatar and friend-list threads and calls
 * onSuccess without waiting for them. Otherwise it passes a code and message to onFail.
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
import com.daldavel.hub.api.resource.TempUser;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.jni.HubParamFactory;
import com.daldavel.hub.rosemary.RosemaryWSAuth;
import com.daldavel.hub.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class AsyncSessionKeyLogin {

	Context mContext;
	AsyncDelegateSessionKeyLogin mDelegate;

	public AsyncSessionKeyLogin( Context context, AsyncDelegateSessionKeyLogin delegate) {
		this.mContext = context;
		this.mDelegate = delegate;
	}

	/**
	 * Returns immediately; the delegate is called from the worker thread.
	 */
	public void request( final String uid, final String did, final String sessionKey ) {
		
		Thread t = new Thread(new Runnable(){
			public void run(){

				TempUser tempUser = TempUser.getInstance();
				String tmpuid = tempUser.getUniqueUserId();

				CurrentUser currentUser;	
				// Temporary-user status is decided from the local TempUser id before the network
				// call, e.g. uid "abc" with stored id "abc" gives CurrentUser(true); a null stored
				// id always gives a normal user.
				if(tmpuid != null && uid.equals(tmpuid))
				{
					currentUser = new CurrentUser(true);
				}
				else
				{
					currentUser = new CurrentUser();
				}
				
				CSHubInternal.log("dev", tmpuid);

				RosemaryWSAuth auth = new RosemaryWSAuth();
				// The CurrentUser object is created before this call, so on failure it is
				// discarded unused.
				HashMap<String, String> returnObj = auth.setLoginWithSessionKey(uid, did, sessionKey);
				if (returnObj.containsKey("result") && returnObj.get("result").equals("100")) 
				{
					// Fields are taken from the server reply rather than from the request
					// arguments.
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

					// Codes with no flag fall back to the US flag; the country name is not given a
					// fallback.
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

					// Same avatar flow as login: fetch bitmaps, then one LoginAvatarDownload event
					// with public flag 1 and one with 0, both 100px, tagged with this user's
					// hashCode.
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

					// Runs separately from the avatar thread; the FriendList success callback
					// fires after setFriendsFromServer returns.
					new Thread(new Runnable(){
						public void run()
						{
							currentUser.getFriendsManager().setFriendsFromServer();	
							HubConstant.HubCallback(CSHubType.HubCommandType.HubCommandType_FriendList, CSHubType.M_E_SUCCESS);
						}
					}).start();

					// Unlike AsyncLogin, the context and delegate are left set after the callback.
					mDelegate.onSuccess( currentUser );
				} 
				else 
				{
					String resultCode = "";
					String resultMessage = "";
					if( returnObj.containsKey("result") || returnObj.containsKey("resultmsg") ) {
						resultCode = returnObj.get("result");
						try {
							ArrayList<String> errorMsgList = Util.stringToArrayListByToken(returnObj.get("resultmsg"), "|");
							// The message is the second "|" token of resultmsg; if it is absent,
							// the exception is swallowed and resultMessage stays empty.
							resultMessage = errorMsgList.get(1);
						} catch( Exception e ) {}					
					} else if( returnObj.containsKey("errorcode") || returnObj.containsKey("errormsg") ) {
						resultCode = returnObj.get("errorcode");
						resultMessage = returnObj.get("errormsg");
					}

					// Either value may be null when the reply holds only one key of its pair.
					mDelegate.onFail(returnObj, resultCode, resultMessage);
				}
			}
		});
		t.start();
	}

}
