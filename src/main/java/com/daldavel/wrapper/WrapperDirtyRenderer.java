/*
 * Drives a GLSurfaceView in render-when-dirty mode, where frame updates come from a separate timer
 * thread instead of onDrawFrame. Each round the timer thread posts a task to the GL thread that
 * calls process() and notifies timerSyncKey, then waits on that monitor, so one process() call
 * runs at a time. Pausing sets isPaused, which parks the timer thread; resuming is two-stage:
 * onResume schedules onNativeResume on the GL thread, then onResumeClet waits for
 * STATE_RESUME_END, runs onNativeResumeClet and wakes the timer. The timer thread starts only
 * after the first onSurfaceCreated.
 */
package com.daldavel.wrapper;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class WrapperDirtyRenderer extends WrapperRenderer {
	/**
	 * Monitor shared by the timer thread and the GL-thread tasks; the volatile flag below tells
	 * the GL side that the timer thread has reached its wait.
	 */
	private static final Object timerSyncKey = new Object();
	private static volatile boolean isTimerThreadWait = false;
	
	// GL 스레드에서 process()를 실행하고 끝날 때까지 대기하는 것을 반복
	private Thread timerThread = new Thread() {
		public void run() {
			while(true) {
				// While paused the thread exits if finishing, otherwise parks on timerSyncKey
				// until onResumeClet or onDestroy notifies it.
				if( isPaused )
				{
					if( isFinish ) {
						return;
					}
					synchronized( timerSyncKey ) {
						try {
							isTimerThreadWait = true;
							timerSyncKey.wait();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}					
					// onDestroy wakes a parked thread to end it.
					if( isFinish ) {
						return;
					}
				}
				
				// The task runs later on the GL thread, so process() touches GL state only from
				// that thread.
				wrapperView.queueEvent(new Runnable() {
					@Override
					public void run() {
						// Polls every 50 ms until the timer thread has set the flag inside its
						// synchronized block; that thread releases the lock only inside wait(), so
						// the notify below cannot be lost.
						while( isTimerThreadWait == false )
						{
							try {
								Thread.sleep(50);
							} catch(InterruptedException e) {
								e.printStackTrace();
							}
						}
						
						// Resetting the flag after notify makes the next round's task wait again
						// for the timer thread.
						synchronized (timerSyncKey) {
						    process();
						    timerSyncKey.notify();
						    isTimerThreadWait = false;
						}
					}
				});
				
				synchronized( timerSyncKey  ) {
					try {
						// Sleeping 5 ms after waking, while still holding the lock, spaces rounds
						// at least 5 ms apart.
						isTimerThreadWait = true;
						timerSyncKey.wait();
						sleep(5);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	
	/**
	 * RENDERMODE_WHEN_DIRTY means a frame is drawn only when Flush() calls requestRender().
	 */
	public WrapperDirtyRenderer(GLSurfaceView _wrapperView, Activity _activity) {
		super(_wrapperView, _activity);
		wrapperView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	@Override
	public void onPause ()

	{
		// Returns without pausing when pauseBeforeSurface() reports true.
		if (pauseBeforeSurface())
			return;
		// Blocks the caller until a begun onSurfaceCreated has run, polling every 300 ms.
		while (isRendererInit == false) {
			try {
				Thread.sleep(300);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// A second onPause while already paused does nothing.
		if (rendererState != STATE_PAUSED) {
			if (WrapperJinterface.GetTexStoreEnable()) {
				// Queued input events are dropped so none is handled after the pause.
				while (!wrapperEventHandler.isEventEmpty()) {
					wrapperEventHandler.getEvent();
				}

				wrapperView.queueEvent(new Runnable() {
					public void run() {
						onNativePause();
					}
				});

				// isPaused makes the timer thread park on its next loop; the touch listener is
				// removed and restored by onResume.
				isPaused = true;
				rendererState = STATE_PAUSED;

				wrapperView.onPause();
				wrapperView.setOnTouchListener(null);
			}
			else {
				// Without texture storage the renderer is destroyed instead of paused.
				onDestroy();
			}
		}
	}

	@Override
	public void onResume () {
		wrapperView.setOnTouchListener(wrapperEventHandler);
		// Cleared so only a surface callback that arrives after this resume sets it again.
		isRendererRestart = false;
		wrapperView.onResume();

		while (!wrapperEventHandler.isEventEmpty()) {
			wrapperEventHandler.getEvent();
		}

		// Only a pause that set isPaused needs the delayed native resume.
		if (isPaused) {
			// We will sync here on resume

			rendererState = STATE_RESUME_START;

			Thread delayThread = new Thread() {
				public void run() {
					// Checks up to seven times, 300 ms apart: resumes as soon as the surface is
					// recreated, or at i = 6, about 2.1 s in; stops if paused again.
					for (int i = 0; i < 7; i++) {
						try {
							Thread.sleep(300);
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (rendererState == STATE_PAUSED) {
							break;
						}

						if (isRendererRestart
								|| (6 <= i)) {
							wrapperView.queueEvent(new Runnable() {
								public void run() {
									onNativeResume();
									// STATE_RESUME_END is what onResumeClet's polling thread waits
									// for.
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
	
    @Override
    public void onResumeClet () {
        if( isPaused ) {
            // We will sync here on resume
            
            Thread delayThread = new Thread() {
                public void run() {
                    // Polls every 300 ms, returning if paused again and continuing once native
                    // resume has finished.
                    while(true) {
                        try {
                            Thread.sleep(300);
                        }catch( Exception e ) {
                            e.printStackTrace();
                        }
                        
                        if( rendererState == STATE_PAUSED ) {
                            return;
                        }
                        
                        if( rendererState == STATE_RESUME_END ) {
                            break;
                        }
                    }

                    wrapperView.queueEvent(new Runnable() {
                        public void run() {
                            // Blocks the GL thread, polling every 300 ms, until the app reports it
                            // is running.
                            while( wrapperData.isAppRunning() == false ) {
                                try {
                                    Thread.sleep(300);
                                }catch( Exception e ) {
                                    e.printStackTrace();
                                }
                            }
                            
                            onNativeResumeClet();
                            
                            rendererState = STATE_RESUME;
                            // Clearing isPaused and then notifying lets the parked timer thread
                            // leave its pause wait and resume posting process() rounds.
                            isPaused = false;

                            while( isTimerThreadWait == false )
                            {
                                try { Thread.sleep(50); } catch(InterruptedException e) { e.printStackTrace(); }
                            }

                            synchronized ( timerSyncKey )
                            {
                                timerSyncKey.notify();
                                isTimerThreadWait = false;
                            }
                        }
                    });
                }
            };
            delayThread.start();
        }
    }

	@Override
	public void onDestroy () {
		// Notifies after super.onDestroy() so a parked timer thread rechecks isFinish.
		super.onDestroy();
		synchronized (timerSyncKey) {
			timerSyncKey.notify();
		}
	}

	// no any update
	@Override
	public void onDrawFrame (GL10 gl) 
	{
		
	}

	@Override
	public void onSurfaceChanged (GL10 gl, int width, int height) {
		// The resume delay thread polls this flag to detect a recreated surface.
		isRendererRestart = true;
	}

	@Override
	public void onSurfaceCreated (GL10 gl, EGLConfig config) {
		isRendererRestart = true;

		// The guard keeps super setup and timerThread.start() to one call, since starting a Thread
		// twice throws IllegalThreadStateException.
		if (isRendererInit == false) {
			super.onSurfaceCreated(gl, config);
			timerThread.start();
			isRendererInit = true;
		}
	}
	
	@Override
	public void Flush()
	{
		// In dirty mode this is the only call here that triggers a frame.
		wrapperView.requestRender();
	}
}
