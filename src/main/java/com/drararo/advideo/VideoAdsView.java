package com.drararo.advideo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.drararo.advideo.a.c;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VideoAdsView extends FrameLayout implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener {

	private static final int ID_FRONT_LAYOUT = 2;
	private static final int ID_BACKGROUND = 3;
	private static final int ID_VIDEO_INFO_LAYOUT = 4;
	private static final int ID_TV_REMAINING_TIME = 5;
	private static final int ID_BUTTON_SKIP_AD = 6;
	private static final int ID_IV_THUMBNAIL = 7;
	private static final int ID_VIDEOVIEW = 1;
	private static final int RECONNECT_DELAY = 30000;
	private static int MIN_WIDTH = 300;
	private static int MIN_HEIGHT = 200;
	private static final int SIZE_TEXT = 12;
	private static Map dlgMessage;
	Context mContext;

	private Activity mActivity;
	private VideoView mVideoView;
	private LinearLayout mBackground;
	private RelativeLayout mDisplayVideoInfoLayout;
	private FrameLayout.LayoutParams mParams;
	private Button mButtonSkipAd;
	private n mWebChromeClient;
	VideoAdsManager mVideoAdsManager;

	private int mScreenWidth;
	private int mScreenHeight;
	private int mWidthBackground;
	private int mHeightBackground;
	private int parentHeight;
	private int parentWidth;
	private int screenOrientation;
	private boolean disableFocusChange;
	private f mInnerListener;
	boolean isPlayAfterRequest;
	private int mSavedPosition;
	private int mVisibility;
	private boolean mEnableSkipAd;
	private boolean mSkipAd;
	private int mBackgroundColor;
	private VideoAdsListener mListener;
	ba mReqMsg;
	private boolean isTestMode;
	private String mVideoPath;
	private boolean isStop;
	private boolean isCompleted;
	private boolean isIgnored;
	private ae mVideoInfo;
	private MediaPlayer mMediaPlayer;
	private aj mLoadingTask;
	boolean disableFocusChangedMoment;
	boolean disableClickActionMoment;
	private AudioManager mAudioManager;
	private boolean firstTime;
	private float beginX;
	private float beginY;
	private int mStatusBarHeight;
	private WindowManager mWindowManager = (WindowManager) getContext().getApplicationContext()
			.getSystemService(Context.WINDOW_SERVICE);
	private WindowManager.LayoutParams mWmParams;
	private float rawX;
	private float rawY;
	private boolean hasMoving = true;
	private float mTouchStartX;
	private float mTouchStartY;
	private TextView mToast;
	private boolean useFlowFunction;
	protected boolean isPlaying;
	private int mHeightMeasureSpec;
	private int mWidthMeasureSpec;
	private boolean isOfferList;
	private int mWidth;
	private int mHeight;
	Handler mHandler = new z(this, Looper.getMainLooper());
	l onDownloadVideoFinish = new t(this);

	public VideoAdsView(Context context) {
		super(context);

		mSavedPosition = -1;
		mVisibility = View.INVISIBLE;
		mEnableSkipAd = false;
		mSkipAd = false;
		mBackgroundColor = 0x00000000;
		isTestMode = false;
		mVideoPath = null;
		isStop = false;
		isCompleted = false;
		isIgnored = false;
		firstTime = true;
		isPlayAfterRequest = false;
		screenOrientation = -1;
		init(context);
	}

	public VideoAdsView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mSavedPosition = -1;
		mVisibility = View.INVISIBLE;
		mEnableSkipAd = false;
		mSkipAd = false;
		mBackgroundColor = 0x00000000;
		isTestMode = false;
		mVideoPath = null;
		isStop = false;
		isCompleted = false;
		isIgnored = false;
		firstTime = true;
		isPlayAfterRequest = false;
		screenOrientation = -1;
		init(context);
	}

	public VideoAdsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mSavedPosition = -1;
		mVisibility = View.INVISIBLE;
		mEnableSkipAd = false;
		mSkipAd = false;
		mBackgroundColor = 0x00000000;
		isTestMode = false;
		mVideoPath = null;
		isStop = false;
		isCompleted = false;
		isIgnored = false;
		firstTime = true;
		isPlayAfterRequest = false;
		screenOrientation = -1;
		init(context);
	}

	VideoAdsView(Context context, WindowManager.LayoutParams wmParams) {
		super(context);

		mSavedPosition = -1;
		mVisibility = View.INVISIBLE;
		mEnableSkipAd = false;
		mSkipAd = false;
		mBackgroundColor = 0x00000000;
		isTestMode = false;
		mVideoPath = null;
		isStop = false;
		isCompleted = false;
		isIgnored = false;
		firstTime = true;
		isPlayAfterRequest = false;
		screenOrientation = -1;
		useFlowFunction = true;
		init(context);
		mWmParams = wmParams;
		// Status bar height is read from the internal platform resources
		try {
			Class<?> dimen = Class.forName("com.android.internal.R$dimen");
			Object obj = dimen.newInstance();
			Field field = dimen.getField("status_bar_height");
			int id = Integer.parseInt(field.get(obj).toString());
			mStatusBarHeight = getResources().getDimensionPixelSize(id);
			System.out.println("sbh : " + mStatusBarHeight);
		} catch (Exception e) {
			mStatusBarHeight = 35;
			e.printStackTrace();
		}
	}

	private void addBackground() {
		if (findViewById(ID_BACKGROUND) == null) {
			if (findViewById(999) != null)
				removeView(findViewById(999));
			mBackground = new LinearLayout(mContext);
			mBackground.setBackgroundColor(mBackgroundColor);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2,
					-2);
			params.gravity = Gravity.CENTER;
			mBackground.setId(ID_BACKGROUND);
			if (mWidthBackground > 0 && mHeightBackground > 0) {
				getLayoutParams().width = mWidthBackground;
				getLayoutParams().height = mHeightBackground;
				params.width = mWidthBackground;
				params.height = mHeightBackground;
			} else if (mVideoView != null) {
				ViewGroup.LayoutParams videoParams = mVideoView
						.getLayoutParams();
				if (mWidthBackground > 0)
					params.width = mWidthBackground;
				else
					params.width = videoParams.width;
				if (mHeightBackground > 0)
					params.height = mHeightBackground;
				else
					params.height = videoParams.height;
			} else {
				mBackground.setId(999);
			}
			addView(mBackground, 0, params);
		}
	}

	private void addDisplayVideoInfoLayout() {
		if (findViewById(ID_VIDEO_INFO_LAYOUT) == null) {
			ViewGroup.LayoutParams videoParams = mVideoView
					.getLayoutParams();
			mDisplayVideoInfoLayout = new RelativeLayout(mContext);
			mDisplayVideoInfoLayout.setBackgroundColor(0x11999900);
			mDisplayVideoInfoLayout.setId(ID_VIDEO_INFO_LAYOUT);
			mVideoRemainingTime = new TextView(mContext);
			mVideoRemainingTime.setId(ID_TV_REMAINING_TIME);
			mVideoRemainingTime.setTextSize(SIZE_TEXT);
			mVideoRemainingTime.setTextColor(Color.WHITE);
			mVideoRemainingTime.setBackgroundColor(Color.TRANSPARENT);
			RelativeLayout.LayoutParams remainingParams = new RelativeLayout.LayoutParams(
					-2, -2);
			remainingParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			remainingParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			mDisplayVideoInfoLayout.addView(mVideoRemainingTime,
					remainingParams);
			TextView adByLabel = new TextView(mContext);
			adByLabel.setText("[Ad by adnet]");
			adByLabel.setTextSize(15F);
			adByLabel.setTextColor(Color.WHITE);
			RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(
					-2, -2);
			labelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			labelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			adByLabel.setBackgroundColor(0x33000000);
			if (mVideoInfo.w != null) {
				mGuideWords = new TextView(mContext);
				mGuideWords.setSingleLine(true);
				mGuideWords.setEllipsize(TextUtils.TruncateAt.END);
				mGuideWords.setTextSize(SIZE_TEXT);
				mGuideWords.setTextColor(Color.RED);
				RelativeLayout.LayoutParams guideParams = new RelativeLayout.LayoutParams(
						-2, -2);
				guideParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				guideParams.addRule(RelativeLayout.LEFT_OF, ID_TV_REMAINING_TIME);
				guideParams.rightMargin = m.a(mContext, 10);
				mGuideWords.setText(mVideoInfo.w);
				mDisplayVideoInfoLayout.addView(mGuideWords, guideParams);
			}
			if (mVideoInfo.v != null && mVideoInfo.v.length() > 0) {
				mAdApproval = new TextView(mContext);
				mAdApproval.setText(mVideoInfo.v);
				mAdApproval.setTextColor(Color.WHITE);
				mAdApproval.setTextSize(SIZE_TEXT);
				RelativeLayout.LayoutParams approvalParams = new RelativeLayout.LayoutParams(
						-2, -2);
				approvalParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				approvalParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				mDisplayVideoInfoLayout.addView(mAdApproval, approvalParams);
			}
			if (mEnableSkipAd) {
				mButtonSkipAd = new Button(mContext);
				mButtonSkipAd.setText("跳过广告");
				mButtonSkipAd.setTextSize(SIZE_TEXT);
				mButtonSkipAd.setId(ID_BUTTON_SKIP_AD);
				mButtonSkipAd.setOnClickListener(new w(this));
				RelativeLayout.LayoutParams skipAdParams = new RelativeLayout.LayoutParams(
						-2, -2);
				skipAdParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				skipAdParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				mDisplayVideoInfoLayout.addView(mButtonSkipAd, skipAdParams);
			}
			FrameLayout.LayoutParams displayLayoutParams = new FrameLayout.LayoutParams(
					-2, -2);
			displayLayoutParams.gravity = Gravity.CENTER;
			Object width = getReflectFieldValue("mVideoWidth");
			int vWidth;
			if (width != null && (width instanceof Integer))
				vWidth = ((Integer) width).intValue();
			else
				vWidth = 0;
			Object height = getReflectFieldValue("mVideoHeight");
			int vHeight;
			if (height != null && (height instanceof Integer))
				vHeight = ((Integer) height).intValue();
			else
				vHeight = 0;
			if (!useFlowFunction)
				mDisplayVideoInfoLayout.setOnClickListener(this);
			int w = videoParams.width;
			int h = videoParams.height;
			// Fit the overlay to the video's aspect ratio
			if (mVideoInfo.p * w > mVideoInfo.o * h)
				w = (int) (((double) (mVideoInfo.o * h) * 1.0D) / (double) mVideoInfo.p);
			else
				h = (int) (((double) (mVideoInfo.p * w) * 1.0D) / (double) mVideoInfo.o);

			displayLayoutParams.width = w;
			displayLayoutParams.height = h;

			addView(mDisplayVideoInfoLayout, displayLayoutParams);
		}
	}

	private void addStaticAd() {
		LinearLayout frontLayout = new LinearLayout(mContext);
		frontLayout.setId(ID_FRONT_LAYOUT);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
		if (mWidth > 0 && mHeight > 0) {
			params.width = mWidth;
			params.height = mHeight;
		}
		addView(frontLayout, params);
		ImageView iv = new ImageView(mContext);
		Bitmap sourceBmp = null;
		if (mVideoAdsManager.mStaticAdInfo != null
				&& m.b(mVideoAdsManager.mStaticAdInfo))
			sourceBmp = m.a(mContext, mVideoAdsManager.mStaticAdInfo.f, false);

		if (sourceBmp == null)
			sourceBmp = m
					.a(mContext, "kuguo_video_res/default_video_icon.png", true);
		iv.setImageBitmap(sourceBmp);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setAdjustViewBounds(true);
		frontLayout.addView(iv, params);
		AnimationSet set = new AnimationSet(true);
		TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1F,
				Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
				Animation.RELATIVE_TO_SELF, 0.0F);
		anim.setDuration(1000L);
		anim.setInterpolator(new LinearInterpolator());
		set.addAnimation(anim);
		iv.startAnimation(set);
	}

	private void applyAnimation() {
		AnimationDrawable animation = new AnimationDrawable();
		animation.addFrame(c.b(mContext,
				"kuguo_video_res/1.png"), 200);
		animation.addFrame(c.b(mContext,
				"kuguo_video_res/2.png"), 200);
		animation.addFrame(c.b(mContext,
				"kuguo_video_res/3.png"), 200);
		ImageView v = new ImageView(mContext);
		v.setBackgroundDrawable(animation);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				-2, -2);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mDisplayVideoInfoLayout.addView(v, params);
		animation.setOneShot(false);
		animation.start();
	}

	final boolean checkLayoutSize() {
		parentWidth = getWidth();
		parentHeight = getHeight();
		return mVideoView.getWidth() <= parentWidth
				&& mVideoView.getHeight() <= parentHeight;
	}
	
	int count = 0;

	private void connect() {
		if (!m.n(mContext)) {
			Log.d("android__log", "request after the time interval");
			return;
		}
		Log.d("android__log", "Start connect ...");
		mLoadingTask = new aj(this);
		mLoadingTask.execute(new Void[0]);
		m.m(mContext);
	}

	private synchronized void doPlayback(String videoPath) {
		disableFocusChange = false;
		initComponent();
		if (mVideoView != null)
			try {
				Log.d("android__log", "start play...");
				mVideoView.setVideoPath(videoPath);
				mVideoView.setMediaController(null);
				mVideoView.setOnPreparedListener(this);
				mVideoView.setOnCompletionListener(this);
				mVideoView.setOnErrorListener(this);
				mVideoView.start();
				mVideoPath = videoPath;
			} catch (Exception e) {
				ignorePlay();
			}
	}

	private void enableSkipVideoAd(boolean value) {
		mEnableSkipAd = value;
	}

	// Reads a private field of the VideoView through reflection
	private Object getReflectFieldValue(String fieldName) {
		if (mVideoView != null)
			try {
				Class<?> clazz = mVideoView.getClass();
				Field field = clazz.getDeclaredField(fieldName);
				field.setAccessible(true);
				return field.get(mVideoView);
			} catch (SecurityException e) {
			} catch (NoSuchFieldException e) {
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {}
		return null;
	}

	private synchronized boolean getStopState() {
		return isStop;
	}

	final void ignorePlay() {
		Log.d("android__log", "ignore play");
		disableFocusChange = true;
		isIgnored = true;
		mVideoAdsManager.setAttachVideo(false);
		if (mInnerListener != null)
			mInnerListener.b();
		else if (mListener != null)
			mListener.onIgnorePlayback();
	}

	private void init(Context context) {
		mContext = context;
		if (context instanceof Activity)
			mActivity = (Activity) context;
		if (mVideoAdsManager == null)
			mVideoAdsManager = VideoAdsManager.getInstance(mContext);
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		dpi = dm.densityDpi;
		if (dpi <= 160) {
			MIN_WIDTH = 240;
			MIN_HEIGHT = 160;
		} else if (dpi <= 240) {
			MIN_WIDTH = 420;
			MIN_HEIGHT = 280;
		} else {
			MIN_WIDTH = 640;
			MIN_HEIGHT = 480;
		}
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		if (mActivity != null) {
			screenOrientation = mActivity.getRequestedOrientation();
			m.a(new StringBuilder().append("ScreenOrientation : ")
					.append(screenOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? "portrait"
							: "landscape").toString());
		}
	}

	private void initComponent() {
		setVisibility(View.VISIBLE);
		if (mWidth >= mVideoInfo.o || mWidth >= mScreenWidth)
			mWidth = mVideoInfo.o < mScreenWidth ? mVideoInfo.o : mScreenWidth;
		if (mHeight >= mVideoInfo.p || mHeight >= mScreenHeight)
			mHeight = mVideoInfo.p < mScreenHeight ? mVideoInfo.p : mScreenHeight;
		mVideoView = new VideoView(mContext);
		mVideoView.setId(ID_VIDEOVIEW);
		mParams = new FrameLayout.LayoutParams(-2, -2);
		mParams.gravity = Gravity.CENTER;
		if (mWidth > 0 || mHeight > 0) {
			if (mWidth > 0) {
				if (mWidth > mScreenWidth)
					mWidth = mScreenWidth;
				mParams.width = mWidth;
			} else {
				if (mHeight > mScreenHeight)
					mHeight = mScreenHeight;
				mWidth = (int) ((double) (mHeight * mVideoInfo.o) * 1.0D / (double) mVideoInfo.p);
				if (mWidth > mScreenWidth) {
					mWidth = mScreenWidth;
					mHeight = (int) ((double) (mWidth * mVideoInfo.p) * 1.0D / (double) mVideoInfo.o);
				}
				mParams.width = mWidth;
			}
			if (mHeight > 0) {
				if (mHeight > mScreenHeight)
					mHeight = mScreenHeight;
				mParams.height = mHeight;
			} else {
				mHeight = (int) ((double) (mWidth * mVideoInfo.p) * 1.0D / (double) mVideoInfo.o);
				if (mHeight > mScreenHeight) {
					mHeight = mScreenHeight;
					mWidth = (int) ((double) (mHeight * mVideoInfo.o) * 1.0D / (double) mVideoInfo.p);
					mParams.width = mWidth;
				}
				mParams.height = mHeight;
			}
		} else if (getLayoutParams() != null) {
			float vscale = (float) ((double) mVideoInfo.o * 1.0D
					/ (double) mVideoInfo.p);
			int w = getLayoutParams().width;
			int h = getLayoutParams().height;
			if (w > 0)
				mWidthBackground = w > MIN_WIDTH ? w : MIN_WIDTH;
			if (h > 0)
				mHeightBackground = h > MIN_HEIGHT ? h : MIN_HEIGHT;
			if (w > 0 && w < MIN_WIDTH) {
				w = MIN_WIDTH;
				getLayoutParams().width = w;
			} else if (w > mVideoInfo.o || w > mScreenWidth)
				w = mVideoInfo.o < mScreenWidth ? mVideoInfo.o : mScreenWidth;
			if (h > 0 && h < MIN_HEIGHT) {
				h = MIN_HEIGHT;
				getLayoutParams().height = h;
			} else if (h > mVideoInfo.p || h > mScreenHeight)
				h = mVideoInfo.p < mScreenHeight ? mVideoInfo.p : mScreenHeight;
			if (w > 0 && h > 0) {
				mParams.width = w;
				mParams.height = h;
			} else if (w > 0 || h > 0) {
				if (w > 0) {
					int secondH = (int) (w / vscale);
					if (secondH > mScreenHeight) {
						secondH = mScreenHeight;
						w = (int) (secondH * vscale);
					}
					mParams.width = w;
					mParams.height = secondH;
				} else {
					int secondW = (int) (h * vscale);
					if (secondW > mScreenWidth) {
						secondW = mScreenWidth;
						h = (int) (secondW / vscale);
					}
					mParams.height = h;
					mParams.width = secondW;
				}
			} else if (w == -1 && h == -1) {
				mParams.width = w;
				mParams.height = h;
			} else if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				mParams.height = mVideoInfo.p < mScreenHeight ? mVideoInfo.p
						: mScreenHeight;
				mParams.width = (int) (mParams.height * vscale);
			} else if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				mParams.width = mVideoInfo.o < mScreenWidth ? mVideoInfo.o
						: mScreenWidth;
				mParams.height = (int) (mParams.width / vscale);
			} else {
				mParams.width = mVideoInfo.o < mScreenWidth ? mVideoInfo.o
						: mScreenWidth;
				mParams.height = mVideoInfo.p < mScreenHeight ? mVideoInfo.p
						: mScreenHeight;
			}
			requestLayout();
		} else {
			DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
			int screenWidth = dm.widthPixels;
			int screenHeight = dm.heightPixels;
			int width = screenWidth;
			mParams.width = width;
			mParams.height = (width * mVideoInfo.p) / mVideoInfo.o;
		}
		addView(mVideoView, mParams);
		addBackground();
		measure(0, 0);
		mVideoRequestWidth = getMeasuredWidth();
		mVideoRequestHeight = getMeasuredHeight();
		if (mVideoInfo != null && !m.c(mVideoInfo)) {
		}
	}

	private void onClicked() {
		onClick(this);
	}

	final void processClickAction() {
		String action = mVideoInfo.j;
		String scheme = action.substring(0, action.indexOf(":"));
		PackageManager pm = mContext.getPackageManager();
		if ("wap".equalsIgnoreCase(scheme)) {
			Intent openBrowser = new Intent();
			openBrowser.setAction(Intent.ACTION_VIEW);
			openBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String url = action.substring(action.indexOf("[") + 1,
					action.indexOf("]"));
			if (url.contains("?"))
				url = (new StringBuilder()).append(url).append("&imsi=")
						.append(m.l(mContext)).toString();
			else
				url = (new StringBuilder()).append(url).append("?imsi=")
						.append(m.l(mContext)).toString();
			openBrowser.putExtra("url", url);
			openBrowser.setClass(mContext, MainActivity.class);
			mContext.startActivity(openBrowser);
		} else if ("tel".equalsIgnoreCase(scheme)) {
			Intent intentDial = new Intent();
			intentDial.setAction(Intent.ACTION_DIAL);
			intentDial.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String number = action.substring(action.indexOf("[") + 1,
					action.indexOf("]"));
			intentDial.setData(Uri.parse((new StringBuilder()).append("tel:")
					.append(number).toString()));
			mContext.startActivity(intentDial);
		} else if ("sms".equalsIgnoreCase(scheme)) {
			Intent intentMessage = new Intent();
			intentMessage.setAction(Intent.ACTION_SENDTO);
			intentMessage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String number = action.substring(action.indexOf("[") + 1,
					action.indexOf("]"));
			intentMessage.setData(Uri.parse((new StringBuilder()).append(
					"smsto:").append(number).toString()));
			String value = action.substring(action.lastIndexOf("[") + 1,
					action.lastIndexOf("]"));
			intentMessage.putExtra("sms_body", value);
			List<ResolveInfo> resolveInfos = pm.queryIntentActivities(
					intentMessage, PackageManager.MATCH_DEFAULT_ONLY);
			if (resolveInfos == null || resolveInfos.size() == 0)
				return;
			mContext.startActivity(intentMessage);
		} else if ("map".equalsIgnoreCase(scheme)) {
			String point = action.substring(action.indexOf("[") + 1,
					action.indexOf("]"));
			String location[] = point.split(",");
			if (location == null || location.length != 2)
				return;
			double longitude = Double.valueOf(location[0]).doubleValue();
			double latitude = Double.valueOf(location[1]).doubleValue();
			Intent intentMap = new Intent();
			intentMap.setAction(Intent.ACTION_VIEW);
			intentMap.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intentMap.setData(Uri.parse(String.format(
					"http://ditu.google.cn/maps?hl=zh&mrt=loc&q=%s,%s",
					latitude, longitude)));
			List<ResolveInfo> resolveInfos = pm.queryIntentActivities(
					intentMap, 0);
			if (resolveInfos == null || resolveInfos.size() == 0) {
				Log.d("android__log",
						"not find the matched Activity click action not work!");
				return;
			}
			boolean hasGoogleMap = false;
			Iterator<ResolveInfo> iterator = resolveInfos.iterator();
			while (iterator.hasNext()) {
				ResolveInfo info = iterator.next();
				System.out.println(info.activityInfo.applicationInfo.packageName);
				if ("com.google.android.apps.maps"
						.equals(info.activityInfo.applicationInfo.packageName)) {
					hasGoogleMap = true;
					break;
				}
			}
			mContext.startActivity(intentMap);
		} else if ("app".equalsIgnoreCase(scheme)) {
			disableFocusChangedMoment = false;
			int start = action.indexOf("[") + 1;
			int end = action.indexOf("]", start);
			String appName = action.substring(start, end);
			start = action.indexOf("[", end + 1) + 1;
			end = action.indexOf("]", start);
			String packageName = action.substring(start, end);
			List<PackageInfo> packages = pm.getInstalledPackages(0);
			boolean installed = false;
			Iterator<PackageInfo> iterator = packages.iterator();
			while (iterator.hasNext()) {
				PackageInfo info = iterator.next();
				if (info.packageName.equals(packageName)) {
					installed = true;
					break;
				}
			}
			if (installed) {
				Toast.makeText(mContext, "您已经安装了该应用程序！", 2000).show();
				return;
			}
			bd listener = new bd(mContext, true);
			mVideoAdsManager.downloadApp(mVideoInfo, appName, packageName,
					listener);
		} else if ("dialog".equals(scheme)) {
			LinearLayout parent = new LinearLayout(mContext);
			parent.setOrientation(LinearLayout.VERTICAL);
			parent.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(
					-2, -2);
			parentParams.height = (int) (((double) mScreenHeight * 2D) / 3D);
			FrameLayout cp = new FrameLayout(mContext);
			parent.addView(cp, parentParams);
			WebView webView = new WebView(mContext);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new WebViewClient());
			webView.addJavascriptInterface(new ak(this), "JSInterface");
			s loadingView = new s(mContext, "加载中", 500);
			loadingView.a().setTextSize(20F);
			mWebChromeClient = new n(this, cp, loadingView);
			webView.setWebChromeClient(mWebChromeClient);
			Button close = new Button(mContext);
			close.setText("关闭");
			cp.addView(webView);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					-2, -2);
			lp.gravity = Gravity.CENTER;
			cp.addView(loadingView, lp);
			parent.addView(close);
			Dialog dlg = new Dialog(mContext);
			dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dlg.setContentView(parent);
			String uri = action.substring(action.indexOf("[") + 1,
					action.indexOf("]"));
			if (uri.contains("?"))
				uri = (new StringBuilder()).append(uri).append("&imsi=")
						.append(m.l(mContext)).toString();
			else
				uri = (new StringBuilder()).append(uri).append("?imsi=")
						.append(m.l(mContext)).toString();
			webView.loadUrl(uri);
			dlg.show();
			close.setOnClickListener(new ai(this, dlg));
		}
		if (!isTestMode)
			if (useFlowFunction) {
				StringBuilder paramsSB = new StringBuilder();
				paramsSB.append(mVideoInfo.b).append(",").append(2).append(",")
						.append(1).append(";").append(mVideoInfo.b)
						.append(",").append(1).append(",").append(1);
				mVideoAdsManager.feebackMultiState(paramsSB.toString());
				int times = m.e(mContext) + 1;
				m.b(mContext, times);
			} else {
				mVideoAdsManager.feedbackSingleState(mVideoInfo.b, 2);
			}
		if (disableFocusChangedMoment)
			mHandler.postDelayed(new ah(this), 500L);
		if (useFlowFunction) {
			useFlowFunction = false;
			release();
			if (mInnerListener != null)
				mInnerListener.a(mVideoInfo);
		}
	}

	final void reconnect() {
		Log.d("android__log", "Start reconnect ...");
		mLoadingTask = new aj(this);
		mLoadingTask.execute(new Void[0]);
		count++;
	}

	private synchronized void removeVideoView() {
		m.a("AdVideoView.java removeVideoView()");
		isPlaying = false;
		if (mVideoView != null) {
			mVideoView.stopPlayback();
			mVideoView = null;
		}
		View v = findViewById(ID_VIDEO_INFO_LAYOUT);
		if (v != null)
			removeView(v);
		if (findViewById(ID_VIDEOVIEW) != null)
			removeView(findViewById(ID_VIDEOVIEW));
	}

	private synchronized void restartPlayback() {
		m.a("restart from stop");
		if (mVideoPath != null)
			mVideoView.setVideoPath(mVideoPath);
		else if (mVideoInfo != null)
			mVideoView.setVideoPath(mVideoInfo.n);
		else
			return;
		mVideoView.start();
	}

	final void setProperties() {
		mReqMsg.a = 0;
		mReqMsg.i = r.d(mContext);
		mReqMsg.n = 0;
		if (mVideoAdsManager.cooId != null && mVideoAdsManager.cooId.length() > 0)
			mReqMsg.j = mVideoAdsManager.cooId;
		mReqMsg.l = m.a();
		long start = System.currentTimeMillis();
		Location location = m.g(mContext);
		long end = System.currentTimeMillis();
		Log.d("android__log",
				location != null ? "Get location information success!"
						: "Get location information failed !");
		if (location != null) {
			mReqMsg.p = (new StringBuilder()).append(
					location.getLongitude())
					.toString();
			mReqMsg.q = (new StringBuilder()).append(
					location.getLatitude())
					.toString();
			m.d(mContext, mReqMsg.p + "," + mReqMsg.q);
			String address = m.a(location.getLongitude(), location.getLatitude());
			m.a((new StringBuilder()).append("address: ").append(address)
					.toString());
			if (address != null)
				mReqMsg.s = address;
		} else {
			String saved = m.o(mContext);
			if (saved.length() > 0) {
				String[] coordinates = saved.split(",");
				if (coordinates.length == 2) {
					mReqMsg.p = coordinates[0];
					mReqMsg.q = coordinates[1];
					String address = m.a(Double.valueOf(coordinates[0]).doubleValue(),
							Double.valueOf(coordinates[1]).doubleValue());
					if (address != null)
						mReqMsg.s = address;
				}
			}
		}
	}

	private synchronized void setStopState(boolean stop) {
		isStop = stop;
	}

	private void setVolume(int volume) {
		if (mAudioManager == null)
			mAudioManager = (AudioManager) mContext
					.getSystemService(Context.AUDIO_SERVICE);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
	}

	final void skipVideoAd() {
		if (mVideoView != null) {
			release();
			ignorePlay();
		}
	}

	private void tryPlaySDCardAd() {
		if (!isTestMode) {
			ae info = m.c(mContext, 0);
			if (info != null) {
				Log.d("android__log", "play sdcard ad");
				mVideoInfo = info;
				m.a((new StringBuilder()).append("ad from adcard: ")
						.append(mVideoInfo).toString());
				String filePath = m.d(mVideoInfo);
				doPlayback(filePath);
			} else {
				Log.d("android__log", "not Ad in sdcard");
				ignorePlay();
			}
		} else {
			ignorePlay();
		}
	}

	private synchronized void updateViewPosition() {
		if (!hasMoving) {
			mWmParams.x = (mScreenWidth - mVideoRequestWidth) / 2;
			mWmParams.y = (mScreenHeight - mVideoRequestHeight) / 2;
			mWmParams.width = mVideoRequestWidth;
			mWmParams.height = mVideoRequestHeight;
		} else {
			mWmParams.x = (int) (rawX - mTouchStartX);
			mWmParams.y = (int) (rawY - mTouchStartY);
		}
		try {
			mWindowManager.updateViewLayout(this, mWmParams);
		} catch (IllegalArgumentException e) {
		}
	}

	int getCurrentPosition() {
		return mVideoView != null ? mVideoView.getCurrentPosition() : -1;
	}

	int getVideoMeasuereWidth() {
		return mVideoRequestWidth;
	}

	int getVideoMeasureHeight() {
		return mVideoRequestHeight;
	}

	public boolean isCompleted() {
		return isCompleted;
	}

	public boolean isIgnored() {
		return isIgnored;
	}

	public void onClick(View v) {
		if (mVideoView == null || disableClickActionMoment)
			return;
		mSavedPosition = mVideoView.getCurrentPosition();
		disableClickActionMoment = true;
		mHandler.postDelayed(new v(this), 800L);
		// Demo mode cycles through sample click actions
		if (k.b) {
			switch (index) {
			case 0:
				mVideoInfo.j = "wap:[http://www.vendor.example/Consumers/CN-ZH/Mobile-Phones/XT320]";
				break;

			case 1:
				mVideoInfo.j = "tel:[4001234567]";
				break;

			case 2:
				mVideoInfo.j = "sms:[12114][mobivideo#320]";
				break;

			case 3:
				mVideoInfo.j = "map:[113.3000000,23.1000000]";
				break;

			case 4:
				mVideoInfo.j = "app:[http://cdn.videoads.example/download/apks/txappcenter/txappcente_7_1.apk?][com.tencent.android.qqdownloader]";
				break;

			default:
				break;
			}
			index = ++index % 5;
		}
		String action = mVideoInfo.j;
		if (action == null || action.length() == 0)
			return;
		int end = action.indexOf(":");
		if (end < 0)
			return;
		String scheme = action.substring(0, end);
		if (k.b) {
			if ("wap".equals(scheme))
				mVideoInfo.t = 0;
			else
				mVideoInfo.t = 1;
			mVideoInfo.u = (String) dlgMessage.get(scheme);
		}
		if ("app".equals(scheme)) {
			o info = m.a(mVideoInfo.b);
			if (info != null) {
				MainActivity.a(mContext, 1, info, null);
				return;
			}
		}
		if (mVideoInfo.t == 1) {
			aq dlg = new aq(mContext);
			dlg.a("确定", new y(this, dlg));
			dlg.a("提示");
			dlg.b("取消", new x(this, dlg));
			String hintMessage = "打开广告详细页面？";
			if (mVideoInfo.u != null && mVideoInfo.u.length() != 0)
				hintMessage = mVideoInfo.u;
			dlg.b(hintMessage);
			dlg.a();
		} else {
			processClickAction();
		}
	}

	public void onCompletion(MediaPlayer mp) {
		isCompleted = true;
		release();
		if (useFlowFunction)
			useFlowFunction = false;
		if (mInnerListener != null)
			mInnerListener.a();
		else if (mListener != null)
			mListener.onPlayedCompleted();
		if (!m.b(cooId)) {
			int times = m.e(mContext) + 1;
			m.b(mContext, times);
		}
		if (!isTestMode)
			mVideoAdsManager.feedbackSingleState(mVideoInfo.b, 1);
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.d("android__log", "play error !");
		release();
		ignorePlay();
		return false;
	}

	protected void onFinishInflate() {
		super.onFinishInflate();
		if (mWidth > 0)
			getLayoutParams().width = mHeight;
		if (mHeight > 0)
			getLayoutParams().height = mHeight;
		requestLayout();
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mWidthMeasureSpec = widthMeasureSpec;
		mHeightMeasureSpec = heightMeasureSpec;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void onPrepared(MediaPlayer mp) {
		m.a("AdVideoView.java onPrepared()....");
		isPlaying = true;
		setStopState(false);
		mVideoAdsManager.setAttachVideo(true);
		if (mMediaPlayer == null) {
			Object player = getReflectFieldValue("mMediaPlayer");
			if (player != null && (player instanceof MediaPlayer))
				mMediaPlayer = (MediaPlayer) player;
		}
		if (mSavedPosition > 0)
			mVideoView.seekTo(mSavedPosition);
		addDisplayVideoInfoLayout();
		addBackground();
		mHandler.postDelayed(new aa(this), 400L);
		if (mInnerListener != null && mSavedPosition == -1)
			mInnerListener.b(mVideoInfo);
		else if (mListener != null && mSavedPosition == -1)
			mListener.onStartPlay(mVideoInfo.d);
		if (useFlowFunction) {
			boolean hasFullScreen = mVideoAdsManager.isFullScreen();
			switch (mVideoAdsManager.getPosition()) {
			default:
				break;

			case -1:
				int x = mVideoAdsManager.getX();
				int y = mVideoAdsManager.getY();
				if (x < 0)
					x = 0;
				if (mVideoRequestWidth + x > mScreenWidth)
					x = (mScreenWidth - mVideoRequestWidth) - 1;
				if (y < 0)
					y = 0;
				if (mVideoRequestHeight + y > mScreenHeight)
					y = (mScreenHeight - mVideoRequestHeight)
							- (hasFullScreen ? 0 : mStatusBarHeight) - 1;
				mWmParams.x = x;
				mWmParams.y = y;
				break;

			case 1:
				mWmParams.x = (mScreenWidth - mVideoRequestWidth) / 2;
				mWmParams.y = (mScreenHeight - mVideoRequestHeight - (hasFullScreen ? 0
						: mStatusBarHeight)) / 2;
				break;

			case 2:
				mWmParams.x = 0;
				mWmParams.y = 0;
				break;

			case 3:
				mWmParams.x = mScreenWidth - mVideoRequestWidth;
				mWmParams.y = 0;
				break;

			case 4:
				mWmParams.x = 0;
				mWmParams.y = mScreenHeight - mVideoRequestHeight
						- (hasFullScreen ? 0 : mStatusBarHeight);
				break;

			case 5:
				mWmParams.x = mScreenWidth - mVideoRequestWidth;
				mWmParams.y = mScreenHeight - mVideoRequestHeight
						- (hasFullScreen ? 0 : mStatusBarHeight);
				break;
			}
			mWmParams.width = mVideoRequestWidth;
			mWmParams.height = mVideoRequestHeight;
			mWindowManager.updateViewLayout(this, mWmParams);
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (!useFlowFunction)
			return super.onTouchEvent(event);
		rawX = event.getRawX();
		boolean hasFullScreen = mVideoAdsManager.isFullScreen();
		rawY = event.getRawY() - (hasFullScreen ? 0 : mStatusBarHeight);
		switch (event.getAction()) {
		default:
			break;

		case MotionEvent.ACTION_DOWN:
			mTouchStartX = event.getX();
			mTouchStartY = event.getY();
			beginX = rawX;
			beginY = rawY;
			updateViewPosition();
			break;

		case MotionEvent.ACTION_UP:
			updateViewPosition();
			float x = rawX - beginX;
			float y = rawY - beginY;
			float tx = Math.abs(x);
			float ty = Math.abs(y);
			
			Log.d("devlog", "dx is " + tx + " dy is " + ty);
			
			// A short movement counts as a click
			if (tx < 60f && ty < 20f)
				onClicked();
			mTouchStartY = mTouchStartX = 0.0F;
			break;

		case MotionEvent.ACTION_MOVE:
			if (!hasMoving) {
				mTouchStartX = event.getX();
				mTouchStartY = event.getY();
				hasMoving = true;
			}
			updateViewPosition();
			break;
		}
		return true;
	}

	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (disableFocusChange || isCompleted || disableFocusChangedMoment)
			return;
		if (hasWindowFocus) {
			if (!firstTime)
				if (mVideoView == null)
					requestVideoAd();
				else if (getStopState())
					restartPlayback();
				else if (!mVideoView.isPlaying()) {
					m.a("restart from pause");
					mVideoView.start();
				}
		} else {
			firstTime = false;
			if (mVideoView != null && mVideoView.isPlaying()) {
				mSavedPosition = mVideoView.getCurrentPosition();
				m.a("pause play");
				mVideoView.pause();
			}
		}
	}

	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if ((visibility == View.GONE || visibility == View.INVISIBLE) && mVideoView != null) {
			setStopState(true);
			mVideoView.stopPlayback();
			mVideoAdsManager.setAttachVideo(false);
		}
	}

	void release() {
		removeVideoView();
		setVisibility(mVisibility);
		mVideoAdsManager.setAttachVideo(false);
	}

	public void requestVideoAd() {
		if (mVideoAdsManager.getAttachVideo()) {
			Log.d("android__log", "has attach yeat ");
			ignorePlay();
			return;
		}
		mVideoAdsManager.setAttachVideo(true);
		if (firstTime) {
			Log.d("android__log", "Request Video Ad ...");
			String failRecord = m.j(mContext);
			if (failRecord != null)
				mVideoAdsManager.feedbackFailStateRecord(failRecord);
		}
		String externalStorageState = Environment.getExternalStorageState();
		boolean mountedSdCard = externalStorageState
				.equals(Environment.MEDIA_MOUNTED);
		if (!mountedSdCard) {
			Log.d("android__log",
					"not mounted sdcard , request cancel !");
			ignorePlay();
			return;
		}
		String imsi = m.l(mContext);
		if (imsi == null) {
			Log.d("android__log",
					"not insert sim card , request cancel !");
			ignorePlay();
			return;
		}
		boolean hasNet = m.r(mContext);
		if (!hasNet) {
			m.a("no network available cancel play!");
			ignorePlay();
			return;
		}
		connect();
		boolean on = m.a(mContext);
		if (!on) {
			Log.d("android__log", "state off");
			ignorePlay();
			long t = m.b(mContext);
			Calendar saved = Calendar.getInstance();
			saved.setTimeInMillis(t);
			if (!m.a(saved))
				return;
		} else if (!m.p(mContext)) {
			Log.d("android__log",
					"no ad for the current subscirber !!");
			ignorePlay();
			Calendar saved = Calendar.getInstance();
			saved.setTimeInMillis(m.q(mContext));
			if (!m.a(saved))
				return;
		} else if (mVideoView != null) {
			Log.d("android__log", "is playing !");
		} else if (mVideoPath != null && mVideoInfo != null) {
			Log.d("android__log", "-------play director!!");
			doPlayback(mVideoPath);
		} else {
			cooId = "";
			if (mVideoAdsManager.cooId != null)
				cooId = mVideoAdsManager.cooId;
			else
				cooId = m.i(mContext);
			isTestMode = m.b(cooId);
			if (isOfferList) {
				if (m.c(mVideoInfo))
					doPlayback(mVideoInfo.n);
				else
					mVideoAdsManager.downloadVideo(mVideoInfo, null);
			} else if (isTestMode || m.d(mContext)) {
				ArrayList<ae> list = m
						.f(mContext);
				m.a((new StringBuilder())
						.append("getAdsVideoInfoFromXml : ").append(list)
						.toString());
				if (list == null || list.size() == 0)
					tryPlaySDCardAd();
				else {
					boolean find = false;
					Iterator<ae> iterator = list.iterator();
					while (iterator.hasNext()) {
						ae i = iterator.next();
						// Test mode only plays test ads, normal mode only regular ones
						if ((!isTestMode || m
								.c(i.b))
								&& (isTestMode || !m
										.c(i.b))) {
							mVideoInfo = i;
							find = true;
							break;
						}
					}
					if (find) {
						Calendar saved = Calendar.getInstance();
						saved.setTimeInMillis(mVideoInfo.q);
						if (m.a(saved) || isTestMode) {
							new ab(this).start();
						} else {
							Log.d("android__log",
									"first request of today !");
						}
						if (m.c(mVideoInfo)) {
							doPlayback(mVideoInfo.n);
						} else {
							boolean hasServer = k.a;
							bd listener = new bd(mContext, hasServer);
							listener.b = onDownloadVideoFinish;
							mVideoAdsManager.downloadVideo(mVideoInfo,
									listener);
							tryPlaySDCardAd();
						}
					} else {
						Log.d("android__log",
								"not found matcher ad!");
						tryPlaySDCardAd();
					}
				}
			} else {
				ignorePlay();
			}
		}
	}

	void seekTo(int msec) {
		if (mVideoView != null)
			mVideoView.seekTo(msec);
	}

	void setAdsVideoInfo(ae info) {
		mVideoInfo = info;
	}

	public void setBackgroundColor(int col) {
		mBackgroundColor = col;
	}

	void setDisableFocusChange(boolean disable) {
		disableFocusChange = disable;
	}

	void setIsOfferList(boolean value) {
		isOfferList = value;
	}

	void setVideoAdsInnerListener(f listener) {
		mInnerListener = listener;
	}

	public void setVideoAdsListener(VideoAdsListener listener) {
		mListener = listener;
	}

	public void setVideoHeight(int newVHeight) {
		int nvh = newVHeight;
		if (dpi != -1)
			nvh = (int) ((double) (newVHeight * dpi) * 1.0D / 240D);
		if (nvh < MIN_HEIGHT)
			nvh = MIN_HEIGHT;
		mHeight = nvh;
		mHeightBackground = nvh;
		if (mBackground != null)
			mBackground.getLayoutParams().height = nvh;
		ViewGroup.LayoutParams tempLayoutParams = getLayoutParams();
		if (tempLayoutParams != null) {
			tempLayoutParams.height = nvh;
			requestLayout();
		}
	}

	public void setVideoWidth(int newVWidth) {
		int nvw = newVWidth;
		if (dpi != -1)
			nvw = (int) ((double) (newVWidth * dpi) * 1.0D / 240D);

		if (nvw < MIN_WIDTH)
			nvw = MIN_WIDTH;
		mWidth = nvw;
		mWidthBackground = nvw;
		if (mBackground != null)
			mBackground.getLayoutParams().width = nvw;
		ViewGroup.LayoutParams tempLayoutParams = getLayoutParams();
		if (tempLayoutParams != null)
			tempLayoutParams.width = nvw;
		requestLayout();
	}

	public void setVisibilityAfterCompleted(int visibility) {
		switch (visibility) {
		case View.VISIBLE:
			mVisibility = View.VISIBLE;
			break;
		case View.INVISIBLE:
			mVisibility = View.INVISIBLE;
			break;
		case View.GONE:
			mVisibility = View.GONE;
			break;
		}
	}

	private int index;
	TextView mVideoRemainingTime;
	TextView mGuideWords;
	private int mVideoRequestWidth;
	private int mVideoRequestHeight;
	private TextView mAdApproval;
	String cooId;
	private int dpi = -1;

	static {
		dlgMessage = new HashMap();
		dlgMessage.put("wap", "打开浏览器？");
		dlgMessage.put("tel", "戴妃XT320现9折优惠，您是否立即拨打4001234567订购？");
		dlgMessage.put("sms",
				"戴妃XT320现9折优惠，您是否立即发短信mobivideo#320到12114进行预订？");
		dlgMessage.put("map", "戴妃XT320现9折优惠，您附近100米左右有一家专卖店，您是否立即打开地图定位到该地址？");
		dlgMessage.put("app", "您是否立即下载戴妃XT320手机资料了解更多？");
	}
}
