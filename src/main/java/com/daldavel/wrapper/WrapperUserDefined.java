/*
 * Static helpers reached from native code, with a singleton holding the MainActivity: opening
 * store or web pages via ACTION_VIEW, reporting the device model, logging analytics events,
 * switching touch-listener mode and handling SMS agreement. setActivity must run before any helper
 * that uses activity.
 */
package com.daldavel.wrapper;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.daldavel.game.MainActivity;
import com.daldavel.HG.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class WrapperUserDefined {
	private static WrapperUserDefined wrapperUserDefined = new WrapperUserDefined();
	private static MainActivity activity = null;
	
	
	
	public static WrapperUserDefined getInstance(){
		return wrapperUserDefined;
	}
	
	public void setActivity(MainActivity _activity){
		activity = _activity;
	}
	
	public static void YOUR_CUSTOM_FUNCTION(){
		System.out.println("THIS IS YOUR_CUSTOM_FUNCTION()!!!!!!");
	}
	
    public static void GotoMoreGames(){
    	String DALDAVEL_URI = null;

    	// A URL set on MainActivity takes precedence over the string resource.
    	if( MainActivity.moreGamesURL == null) {
    		DALDAVEL_URI = activity.getResources().getString(R.string.DaldaVel_URL);
    	}else
    		DALDAVEL_URI = MainActivity.moreGamesURL;
    		
    	Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(DALDAVEL_URI));

    	activity.startActivity(marketIntent);
    }
    
	/**
	 * Build.MODEL is returned typed as Object.
	 */
	public static Object GetDeviceModel(){
		return Build.MODEL;
	}

	public static void GotoGetFullVersion(){
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.daldavel.HG"));
    	activity.startActivity(marketIntent);
    }

  	public static void FlurryEvent(String eventID, String key, String value){
  		FlurryHandler.FLURRY_LOG_PARAM( eventID , key, value);
  		
	 	return ;
  	}

  	public static native void StartGame();
  	
  	public static void SetTouchListener(boolean isSingle){
  		WrapperEventHandler wrapperEventHandler = WrapperEventHandler.getInstance();
  		wrapperEventHandler.setTouchListener(isSingle);
  	}
  	
  	//SMS Agreement
  	public static boolean SendSMSAgreement(boolean isExistPopup)
	{
    	boolean bRet = true;
    	FileInputStream fins = null;
		try {
			// The file only shows that agreement was given and sent; then true is returned at once.
			fins = activity.openFileInput("SmsAgreement.dat");
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			
			if(isExistPopup) { // compulsory
   				activity.runOnUiThread(new Runnable() {					
   					@Override
   					public void run() {
   						activity.ShowC2SCertDialog_SMS();
   					}
   				});
   				return false;
   			}else{	// non-compulsory
   				new Thread(){
   					public void run(){
   						if(WrapperUtility.sendSMSAgreement(activity,false,activity.AppID)){
   							FileOutputStream os = null;
   	   		    			try {
   	   		    				os = activity.openFileOutput("SmsAgreement.dat", 0);
   	   		    				// A single byte is written; only whether the file exists is ever
   	   		    				// checked.
   	   		    				os.write(1);
   	   		    				os.close();
   	   		    				os = null;
   	   						} catch (Exception e) {
   	   							e.printStackTrace();
   	   						} finally{
   								if(os != null ){
   									try{
   										os.close();
   									}catch(Exception e){
   										
   									}
   								}
   							}
   						}
   					}
   				}.start();
   				return false;
   			}

		} finally{
			// Closes the stream, which was opened only to test that the file exists.
			if( fins != null ){
				try{
					fins.close();
					fins = null;
				}catch(Exception e){
					
				}
			}
		}
    	return bRet;
	}
  	public static native void AgreeSMS();
}
