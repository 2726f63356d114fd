/*
 * Drives a native engine from a GLSurfaceView: the first surface creation runs the one-time native
 * setup, and each frame feeds queued input events to native code, fires due timers and redraws.
 * Activity lifecycle calls move rendererState through PAUSED, RESUME_START, RESUME_END and RESUME.
 * Native pause, resume and the later clet resume are queued onto the GL thread, while helper
 * threads poll the state every 300 ms to decide when to queue them. SetTimer, UnsetTimer and
 * process share a table of 32 timer slots. Times handed to native code are wall-clock milliseconds
 * shifted by the zone's raw GMT offset, kept in one-element arrays that UpdateCurTime rewrites.
 */
package com.daldavel.wrapper;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.opengl.GLSurfaceView;
import android.view.View;

import java.util.TimeZone;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class WrapperRenderer implements GLSurfaceView.Renderer{
    /**
     * rendererState values: onPause sets PAUSED, onResume sets RESUME_START, the queued native
     * resume sets RESUME_END, and the queued clet resume sets RESUME, which is also the starting
     * state.
     */
    public static final int STATE_PAUSED = 0;
    public static final int STATE_RESUME_START = 1;
    public static final int STATE_RESUME_END = 2;
    public static final int STATE_RESUME = 3;
    
    private native static void nativeEvent(int component, int x, int y, int point_count);
    private native static void nativePreInit(int aiInitInform[], int surfaceWidth, int surfaceHeight);
    private native static void nativeInit(long currentTime[], int appUpTime[], int pixel[], float gyro[]);
    private native static void nativeRender(int timerId);
    private native static void nativeReDraw();
    private native static void nativePause();
    private static native void nativeResume();    
    private static native void nativeResumeClet();
    private static native void nativeDone();

    protected WrapperData wrapperData;
    
    protected WrapperJinterface wrapperJinterface;
    protected WrapperEventHandler wrapperEventHandler;
    protected SoundManager soundManager;

    /**
     * Set only after nativeInit returns, so onPause can wait on it; isRendererRestart is set by
     * every surface callback and cleared by onResume, which tells the resume thread that GL is
     * back.
     */
    protected volatile boolean isRendererInit;
    protected volatile boolean isRendererRestart;
    protected boolean isPaused;
    protected volatile int rendererState;  // STATE_PAUSED, STATE_RESUME_START, STATE_RESUME_END, STATE_RESUME
    /**
     * Handshake flag between the UI thread and the GL thread inside onDestroy.
     */
    protected volatile boolean isNative;
    protected boolean isFinish;
    
    protected CUnlockReceiver unlockReceiver = null;
    
    protected GLSurfaceView wrapperView;
    protected Activity activity;

    /**
     * Parallel slot arrays: slot i is free when timerList[i] is 0, so id 0 can't name a timer;
     * losstimeList keeps lateness carried into the next firing.
     */
    private final int MAX_NUM_OF_TIMER = 32;
    private long SystemCurrentTime[] = new long[1];
    private int AppUpTime[] = new int[1];
    private int timerList[] = new int[MAX_NUM_OF_TIMER];
    private long intervaltimeList[] = new long[MAX_NUM_OF_TIMER];
    private long firetimeList[] = new long[MAX_NUM_OF_TIMER];
    private long losstimeList[] = new long[MAX_NUM_OF_TIMER];
    /**
     * Highest slot that may hold a timer, or -1 for none; every timer loop scans only 0..maxIndex.
     */
    private int maxIndex = -1;
    private long initialTime = -1;
    private int GMTOffsetTime = -1;
    private int pauseBGMID = -1;
    
    public WrapperRenderer(GLSurfaceView _wrapperView, Activity _activity){
    	this.unlockReceiver = null;
        this.isRendererInit = false;
        this.isRendererRestart = false;
        this.isPaused = false;
        this.rendererState = STATE_RESUME;
        this.isNative = false;
        this.isFinish = false;
        this.wrapperJinterface = WrapperJinterface.getInstance();
        this.wrapperEventHandler = WrapperEventHandler.getInstance();
        this.soundManager = SoundManager.getInstance();
        this.wrapperData = WrapperData.getInstance();

        this.wrapperView = _wrapperView;
        // Registering as the renderer wires onSurfaceCreated, onSurfaceChanged and onDrawFrame to
        // run on the view's GL thread.
        this.wrapperView.setRenderer(this);
        this.wrapperView.setFocusableInTouchMode(true);
        this.wrapperView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean focused) {
				wrapperEventHandler.ResetPointCount();
			}
		});
        this.activity = _activity;
    }

    /**
     * Before the surface is first created there is nothing native to pause, and the surface comes
     * through this thread's callbacks: only the view is paused, and true is returned.
     */
    protected boolean pauseBeforeSurface() {
    	if (this.isRendererInit || this.isRendererRestart)
    		return false;
    	wrapperView.onPause();
    	return true;
    }

    public void onPause(){
    	if (pauseBeforeSurface())
    		return;
    	// Wait until an init that has begun ends
    	// Wait 50 msec for CHECK
    	while(!this.isRendererInit ){
    		try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    	}

    	// A second onPause while already paused does nothing; without texture storing the engine
    	// is shut down instead of paused.
    	if (rendererState != STATE_PAUSED) {
    		if(WrapperJinterface.GetTexStoreEnable()){
	    		while(!this.wrapperEventHandler.isEventEmpty())
	    		{
	    			this.wrapperEventHandler.getEvent();
	    		}
	    		wrapperView.queueEvent(new Runnable() {     			
	    			@Override
	    			public void run() {
	    				onNativePause();
	    			}
	    		});
    			this.isPaused = true;
    			rendererState = STATE_PAUSED;
    			wrapperView.onPause();
    		    // Removing the listener stops new events from queueing until onResume installs it
    		    // again.
    		    wrapperView.setOnTouchListener(null);
    		}
    		else{
    			this.onDestroy();
    		}
    	}
    }
    
    public void onResume(){
    	wrapperView.setOnTouchListener(wrapperEventHandler);
        // Cleared so that only a fresh surface callback after this resume can signal that GL is
        // ready.
        isRendererRestart = false;
    	this.wrapperView.onResume();
    	// Drop events queued while paused
    	while(!this.wrapperEventHandler.isEventEmpty())
    		this.wrapperEventHandler.getEvent();
		if (this.isPaused) {
			rendererState = STATE_RESUME_START;    			  
			Thread delayThread = new Thread() {
				public void run() {
					// Checks up to 7 times, 300 ms apart: the native resume is queued as soon as
					// isRendererRestart is set, or on the 7th check (about 2.1 s) regardless, and
					// the thread gives up if a pause happens first.
					for(int nCount = 0; nCount < 7 ; ++nCount){
						try {
							// Wait 300 msec for initialization of GLES
							Thread.sleep(300);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						if( rendererState == STATE_PAUSED ){
							break;
						}
						if( isRendererRestart || 6 <= nCount){
							wrapperView.queueEvent(new Runnable() {     			
								@Override
								public void run() {
									onNativeResume();
									// Set before processResumeClet so that onResumeClet, if called
									// here on the GL thread, finds RESUME_END and does not wait.
									rendererState = STATE_RESUME_END;
									processResumeClet();
								}
							});
							break;
						}
					}
				}
			};
			delayThread.start();
		}
	}

	/**
	 * Blocks the caller until the native resume has run; while still paused, a thread then queues
	 * the final step, which on the GL thread waits for the app to be running, resumes it, and
	 * clears isPaused so onDrawFrame works again.
	 */
	public void onResumeClet(){
		// Wait until initialized
		// Wait 50 msec for CHECK
    	while(!(rendererState == STATE_RESUME_END) ) {
    		try {
    			Thread.sleep(50);
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		}
    	}    	
    	if( this.isPaused ){
    		Thread delayThread = new Thread() {
    			public void run() {
    				while(true){
    	    			try {
    	    				Thread.sleep(300);
    	    			} catch (Exception e) {
    	    				e.printStackTrace();
    	    			}
    	    			if( rendererState == STATE_PAUSED ){
    	    				break;
    	    			}
    	    			if(rendererState == STATE_RESUME_END ){
    	    				wrapperView.queueEvent(new Runnable() {
    	    						@Override
    	    						public void run() {
    	    							while(true){
    	    								if( wrapperData.isAppRunning()) break;
    	    								try {
    	    									Thread.sleep(300);
    	    								} catch (Exception e) {
    	    									e.printStackTrace();
    	    								}
    	    							}
    	    							
    	    							onNativeResumeClet();
    	    							rendererState = STATE_RESUME;
    	    							isPaused = false;
    	    						}
    	    					});
    	    				break;
    	    			}
    	    		}
    			}
    		};
    		delayThread.start();
    	}
	}

    protected void onNativePause(){
    	UpdateCurTime();
		nativePause();	
		this.soundManager.StopCurrent(false);
		// The remembered BGM id lets onNativeResumeClet resume that same track later.
		this.pauseBGMID = this.soundManager.GetCurrentPlaying(true);
		if( this.soundManager.GetCurrentState(this.pauseBGMID) == SoundManager.STATE_PLAYING){
			this.soundManager.SoundPause(this.pauseBGMID);			
		}
    }
    
    protected void onNativeResume(){
    	if( wrapperData.isAppRunning() ){
    		UpdateCurTime();
    		nativeResume();
    	}
    }
    
	protected void onNativeResumeClet(){
		if( wrapperData.isAppRunning() ){
			// -1 means nothing to resume; reset after use so a later resume does not replay it.
			if(this.pauseBGMID != -1){
				this.soundManager.SoundResume(this.pauseBGMID);
				this.pauseBGMID = -1;
			}
			UpdateCurTime();					
			nativeResumeClet();
			// Delivers any purchase result that finished while the game was paused.
			this.InappPuechase();
		} 
	}

    // While the keyguard is shown, resume is deferred until the user unlocks
    protected void processResumeClet(){		
		KeyguardManager keyguardManager = (KeyguardManager)(activity.getSystemService(Activity.KEYGUARD_SERVICE));
		if(keyguardManager.inKeyguardRestrictedInputMode()){
			// The receiver is registered only once, however many resumes arrive while the screen
			// is locked.
			if( unlockReceiver == null ){
				unlockReceiver = new CUnlockReceiver();
				IntentFilter unlockReceiverfilter = new IntentFilter();
				unlockReceiverfilter.addAction(Intent.ACTION_USER_PRESENT);
				activity.registerReceiver(unlockReceiver, unlockReceiverfilter);
			}				
		} else {
			this.onResumeClet();
		}
	}
	
	/**
	 * One-shot listener: on ACTION_USER_PRESENT it finishes the deferred resume and unregisters
	 * itself.
	 */
	private class CUnlockReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if( intent.getAction().equals(Intent.ACTION_USER_PRESENT)){
				WrapperRenderer.this.onResumeClet();
				if( unlockReceiver != null ){
					activity.unregisterReceiver(unlockReceiver);
					unlockReceiver = null;
				}
			}
		}
	}

    /**
     * Stops frame work and clears every timer, then on the UI thread queues nativeDone onto the GL
     * thread. The queued task waits for isNative to turn true, runs nativeDone and clears the
     * flag. The UI thread waits for it to clear, then pauses the view and sets isFinish.
     */
    public void onDestroy()
	{  
    	this.isPaused = true;
    	for(int i = 0; i <= this.maxIndex; ++i)
    		this.timerList[i] = 0;
    	this.maxIndex = -1;
    	activity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				wrapperView.queueEvent(new Runnable() {				
					@Override
					public void run() {
						while(!isNative){
							try {
								Thread.sleep(50);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}					
						}
						UpdateCurTime();
						nativeDone();
						isNative = false;
					}
				});
				isNative = true;
				//wait until nativeDone ends
				while(isNative){
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}					
				}
				wrapperView.onPause();
				isFinish = true; 
			}
		});		
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
		if(!this.isPaused){
			this.process();
			// isPaused is read again because it may have been set while events and timers ran in
			// process().
			if(!this.isPaused)
				nativeReDraw();
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Signals the resume thread in onResume that a GL surface exists again.
		this.isRendererRestart = true;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		isRendererRestart = true;
		// Native setup runs once; later surface recreations only raise isRendererRestart.
		if (!this.isRendererInit) {
			wrapperJinterface.initialize();
			TimeZone tz = TimeZone.getDefault();			
			GMTOffsetTime = tz.getRawOffset();
			// initialTime uses the same offset as SystemCurrentTime, so AppUpTime is milliseconds
			// since this setup.
			initialTime = System.currentTimeMillis() + GMTOffsetTime;
			UpdateCurTime();
			
			wrapperJinterface.setDisplay();
			
			final int aiInitInform[] = new int[3];
			nativePreInit(aiInitInform, WrapperJinterface.GetRealScreenWidth(), WrapperJinterface.GetRealScreenHeight());
			
			// nativePreInit fills the three slots: the first two are passed as text-view heights,
			// and a nonzero third becomes the boolean flag.
			wrapperJinterface.setTextViewHeight(aiInitInform[0], aiInitInform[1], aiInitInform[2] != 0);
			wrapperJinterface.setTextViewAdditionalLine();
			wrapperJinterface.initTextView(activity);
			wrapperJinterface.setPixel();
						
			nativeInit(SystemCurrentTime, AppUpTime, wrapperJinterface.getPixel(), GyroManager.getGyro()); 
			// Set last so that onPause's wait ends only after nativeInit has returned.
			this.isRendererInit = true;
		}

	}	

    protected void process()
	    {
    		while(!this.wrapperEventHandler.isEventEmpty()){
    			if(isPaused) return;
    			EventItem eventItem = this.wrapperEventHandler.getEvent();
				// Point count is set before the native call, and the time is refreshed so native
				// code sees the event's time.
				wrapperEventHandler.SetPointCount(eventItem.getTouchCount());
				UpdateCurTime();	
				nativeEvent(eventItem.getType(), eventItem.getParam1(), eventItem.getParam2(), eventItem.getTouchCount());
				// A released or cancelled pointer lowers the point count
				if( eventItem.getType() == EventItem.TOUCH_RELEASED || eventItem.getType() == EventItem.MULTI_RELEASED)
					wrapperEventHandler.SetPointCount(eventItem.getTouchCount() - 1);
			}
	    	
			UpdateCurTime();
			for(int i = 0; i <= this.maxIndex; ++i)
			{
				if(isPaused)
					break;
				long losstime;
				// Fires when now - fireTime + carried loss >= 0. Example: fire 1000, now 1030,
				// loss 0 gives 30, so it fires; if re-armed for 1100 with interval 100, loss
				// becomes 30 % 100 = 30, and the next firing comes once now >= 1070.
				losstime = SystemCurrentTime[0] - this.firetimeList[i] + this.losstimeList[i];
				if(this.timerList[i] != 0 && losstime >= 0)
				{
					// Zeroed first so that a re-arm through SetTimer during nativeRender shows up
					// as a nonzero fire time.
					this.firetimeList[i] = 0;
					nativeRender(this.timerList[i]);
					
					// The native side re-arms the timer by setting a new fire time; otherwise it is released
					if(this.firetimeList[i] == 0){
						this.timerList[i] = 0;
						this.intervaltimeList[i] = 0;
						this.firetimeList[i] = 0;
						this.losstimeList[i] = 0;
						// When the top slot is freed, maxIndex drops past any trailing free slots.
						if(i == this.maxIndex)
							while(this.maxIndex >= 0 && this.timerList[this.maxIndex] == 0)
								--this.maxIndex;
					}
					else
						if(this.intervaltimeList[i] != 0)
							this.losstimeList[i] = losstime % this.intervaltimeList[i];
					
					UpdateCurTime();
				}
			}
	    	
	        return;
	    }
	
	/**
	 * Returns the lowest free slot and raises maxIndex when that slot lies above it; returns -1
	 * when all 32 are taken.
	 */
	private int getAvailableIndex(){
     	for(int i = 0, count = this.timerList.length; i < count; i++){
     		if(this.timerList[i] == 0){
     			if(this.maxIndex < i)
     				this.maxIndex = i;
     			return i;
      		}
      	}
		return -1;
	}
	
	/**
	 * A timer id already present is updated in place with its loss reset; otherwise it takes the
	 * lowest free slot.
	 */
	public void SetTimer(int id, long firetime, long intervaltime)
	{
		for(int i = 0; i <= this.maxIndex; ++i)
			if(this.timerList[i] == id)
			{
				this.intervaltimeList[i] = intervaltime;
				this.firetimeList[i] = firetime;
				this.losstimeList[i] = 0;
				return;
			}

		int index = getAvailableIndex();

		this.timerList[index] = id;
		this.intervaltimeList[index] = intervaltime;
		this.firetimeList[index] = firetime;
		this.losstimeList[index] = 0;

		// TODO : 32 가 넘을때 예외처리
		return;
	}

	/**
	 * Clears the matching slot; if it was the top one, maxIndex is trimmed past trailing free
	 * slots and the method returns.
	 */
	public void UnsetTimer(int id)
	{
		for(int i = 0; i <= this.maxIndex; ++i)
			if(this.timerList[i] == id)
			{
				this.timerList[i] = 0;
				this.intervaltimeList[i] = 0;
				this.firetimeList[i] = 0;
				this.losstimeList[i] = 0;
				if(i == this.maxIndex)
				{
					while(this.maxIndex >= 0 && this.timerList[this.maxIndex] == 0)
						--this.maxIndex;
					return;
				}
			}

		return;
	}

	public void UpdateCurTime()
	{
		SystemCurrentTime[0] = System.currentTimeMillis() + GMTOffsetTime;
		// Milliseconds since initialTime, narrowed to int.
		AppUpTime[0] = (int)(SystemCurrentTime[0] - initialTime);
	}

	public void Flush() {
		return;
	}

	public void setPaused(boolean bPause)
	{
		this.isPaused = bPause;
	}
	
	public int getRendererState()
	{
		return this.rendererState;
	}
	
	public void InappPuechase(){
		WrapperInAppPurchase wrapperInAppPurchase = WrapperInAppPurchase.getInstance();
		
		final int inAppState = wrapperInAppPurchase.getInAppState();
		
		// Only states 0, 1 and 2 report a result: the values are read now, the callback is queued
		// onto the GL thread, and the purchase state is cleared at once.
		switch( inAppState ){
		case 0:
		case 1:
		case 2:
			final int itemNumber = wrapperInAppPurchase.getItemNumber();
			final String itemID = wrapperInAppPurchase.getItemID();
			final int errorValue = wrapperInAppPurchase.getInAppErrorValue();
			final int errorCode = wrapperInAppPurchase.getInAppErrorCode();
			wrapperView.queueEvent(new Runnable() {     			
				@Override
				public void run() {					
					WrapperJinterface.callInAppResultCB(inAppState, itemNumber, itemID, errorValue, errorCode);
				}
			});
			wrapperInAppPurchase.clearInAppPurchase();
			break;
		}	
	}
}
