/*
 * Declares an abstract Activity base for a game wrapper that gathers the state its subclasses
 * share and the hooks they must supply. Helper objects for events, purchases, sharing, sound,
 * gyroscope, data, user settings and statistics are fetched through getInstance() while the object
 * is constructed. A block of parallel arrays, each sized MAX_NUM_OF_EDITTEXT, keeps per-slot state
 * for up to 32 on-screen text inputs. Everything else is abstract: subclasses implement background
 * and download views, progress display, purchase and NetBill socket calls, and the create,
 * destroy, set and get operations for text inputs.
 */
package com.daldavel.wrapper;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.daldavel.wrapper.module.Notice;
import com.daldavel.wrapper.module.SnsManager;

/**
 * Being abstract, it cannot be launched directly; only a concrete subclass that implements every
 * abstract method below can be.
 */
public abstract class WrapperActivity extends Activity {

	// Dialog 종류
	public static final char Dialog_Google_Licensing_Error = '0';
	/**
	 * Dialog kinds are identified by single char codes rather than an enum, so they can be
	 * compared with == or used as switch labels.
	 */
	public static final char Dialog_type_C2SCERT = '`';
	public static final char Dialog_type_C2SCERT_ConnectFail = 'c';
	public static final char Dialog_type_C2SCERT_Connecting = 'b';
	public static final char Dialog_type_C2SCERT_Fail = 'a';
	public static final char Dialog_type_C2SCERT_FailConfirm = 'd';
	public static final char Dialog_type_C2SCERT_SMSASK = 'f';
	public static final char Dialog_type_C2SCERT_SMSConnecting = 'g';
	public static final char Dialog_type_C2SCERT_SMSFail = 'h';
	public static final char Dialog_type_C2SCERT_SMSSuccess = 'i';
	public static final char Dialog_type_C2SCERT_Success = 'e';
	public static final char Dialog_type_Experience_Warn = '0';
	public static final char Dialog_type_Formally_Down = '1';
	public static final char Dialog_type_GameExit_Warn = '\u0099';
	public static final char Dialog_type_KT_ARM_ERROR = '!';
	public static final char Dialog_type_License = '\u0010';
	public static final char Dialog_type_SKT_LGU_ARM_ERROR = ' ';
	public static final char Dialog_type_UDID_CONFIRM = 'q';
	public static final char Dialog_type_UDID_ERROR = 'p';
	public static final char Dialog_type_download_error = '\u0016';
	public static final char Dialog_type_sdcard_error = '\u0012';
	public static final char Dialog_type_sdcard_notice = '\u0011';
	public static final char Dialog_type_wifi_not_active = '\u0014';
	public static final char Dialog_type_wifi_notice = '\u0013';
	public static final char Dialog_type_wifi_re_check = '\u0015';

	/***********************************************************************

	    								변수 List

	************************************************************************/
	protected static String resMsg = null;
	/**
	 * Static, so these flags and moreGamesURL belong to the class rather than to an instance and
	 * keep their values when the activity is recreated within the same process.
	 */
	public static boolean isGoingtostartActivity = false;
	public static boolean GXG_CHECK_FLAG = false;
	public static boolean DSP_CHECK_FLAG = false;
	public static boolean GXG_STARTED = false;
	public static boolean isKor = true;
	public static String moreGamesURL = null;

	protected String	AppID = "YOUR_APP_ID";
	protected String	ArmID = "YOUR_ARM_ID";

	public String	TextEncodingType = "UTF-8";
	public boolean	isExitAppIfCracked = false;
	public String	customPackageName = null;
	
	/**
	 * Returns customPackageName when one has been set, otherwise getPackageName(); with
	 * customPackageName left null, for example, it returns the app's own package name.
	 */
	public String	getCustomPackageName(){
		if( customPackageName != null )
			return customPackageName;
		
		return this.getPackageName();
	}

	/**
	 * These helpers are taken from getInstance() during field initialization, so they are already
	 * set when the constructor body and any lifecycle callback run; wrapperNotice is the exception
	 * and stays null until assigned.
	 */
	protected WrapperEventHandler wrapperEventHandler = WrapperEventHandler.getInstance();
	
	// In App Purchase 관련 변수 선언
	protected WrapperInAppPurchase wrapperInAppPurchase = WrapperInAppPurchase.getInstance();

	// SNS 관련 변수 선언
	protected SnsManager wrapperFacebook = SnsManager.getInstance();

	// 공지사항 관련 변수 선언
	protected Notice wrapperNotice = null;

	/**
	 * Null until a subclass assigns it; nothing in this class does.
	 */
	protected AudioManager audioManager = null;

	protected int previousMediaVolInGame;

	protected int previousMediaVolOutOfGame;

	/**
	 * Like wrapperRenderer, this starts as null and is not assigned anywhere in this class.
	 */
	protected GLSurfaceView wrapperView;

	protected WrapperRenderer wrapperRenderer;

	// 초기 Accelerometer Sensor 관련
	protected SensorManager sensorManager = null;
	// 초기 Accelerometer Sensor 관련
	protected Sensor accelerometer_sensor = null;

	// GyroScope Sensor 관련 variable
	protected GyroManager gyroManager = GyroManager.getInstance();

	// SoundManager 선언
	protected SoundManager soundManager = SoundManager.getInstance();

	// wrapperData
	protected WrapperData wrapperData = WrapperData.getInstance();

	// wrapperUser
	protected WrapperUserDefined wrapperUserDefined = WrapperUserDefined.getInstance();

	protected WrapperJinterface wrapperJinterface = WrapperJinterface.getInstance();

	// 통계 정보 수집을 위한 선언
	protected WrapperStatistics wrapperStatistics = WrapperStatistics.getInstance();
	
	// EditText 관련
	protected final int MAX_NUM_OF_EDITTEXT = 32;
	/**
	 * Null while no text input has focus, as at start-up.
	 */
	protected EditText g_focusededitText = null;
	/**
	 * Parallel arrays indexed by text-input slot 0 to 31: the same index in each array refers to
	 * the same input. Java defaults leave unused slots as null, false or 0, and each g_frameData
	 * row is null until a frame array is stored for it.
	 */
	protected EditText [] g_editText = new EditText[MAX_NUM_OF_EDITTEXT];
	protected TextWatcher[] g_TextWatcher = new TextWatcher[MAX_NUM_OF_EDITTEXT];
	protected String [] g_Text = new String[MAX_NUM_OF_EDITTEXT];
	protected FrameLayout [] g_frameLayout = new FrameLayout[MAX_NUM_OF_EDITTEXT];
	protected boolean [] g_checkflag = new boolean[MAX_NUM_OF_EDITTEXT];
	protected int [][] g_frameData = new int[MAX_NUM_OF_EDITTEXT][];
	protected int [] g_BackColor = new int[MAX_NUM_OF_EDITTEXT];
	protected int [] g_TextColor = new int[MAX_NUM_OF_EDITTEXT];
	protected int [] g_keyboardType = new int[MAX_NUM_OF_EDITTEXT];
	protected int [] g_userInputCB = new int[MAX_NUM_OF_EDITTEXT];
	
	/**
	 * Both flags start false; nothing in this class sets them.
	 */
	protected boolean g_justSecureChanged = false;
	protected boolean g_justkeyboardChanged = false;
	
	/**
	 * Abstract hooks with no shared logic here; each subclass decides how to show the background,
	 * skin, download view and progress.
	 */
	public abstract void initializeBackgroundImage();
	public abstract void setBackgroundImageProperty( int propValue );
	public abstract void dismissBackgroundImage();
	public abstract void setSkinProperty( int propValue );
	public abstract void initializeDownloadView();
	/**
	 * Receives a purchase type, product id and buy type; what is done with them is left to the
	 * subclass.
	 */
	public abstract void runInAppPurchase( int purchaseType, String productId, int buyType );
	public abstract void InitializeProgressStatus( String Title );
	public abstract void ProgressBarStatus( int LoadingCnt, int AllCnt );
	public abstract void InitializeExitButton();
	
	// In App Purchase 관련 virtual method
	public abstract void NetBillConnect( int value );
	public abstract void NetBillClose( int value );
	
	// NetBill socket 관련 virtual method
	public abstract void NetBillSocketConnect( String url, int isSsl, boolean pw, int socketNum );
	/**
	 * Read and write take a byte buffer with a length and are addressed by socketNum, the same
	 * kind of number NetBillSocketConnect receives.
	 */
	public abstract void NetBillSocketRead( byte [] buff, int readLength, int socketNum );
	public abstract void NetBillSocketWrite( byte [] buff, int writeLength, int socketNum );
	public abstract void NetBillSocketClose( int socketNum );

	// TextEdit 관련
	public abstract int UicSetTextInputProperty_FRAME( int out, int [] aFrame );
	/**
	 * Each setter takes the input's handle as its first argument and returns an int whose meaning
	 * the subclass defines.
	 */
	public abstract int UicSetTextInputProperty_BACK_COLOR( int out, int aColor );
	public abstract int UicSetTextInputProperty_TEXT_COLOR( int out, int aColor );
	public abstract int UicSetTextInputProperty_TEXT( int out, String aText );
	public abstract int UicSetTextInputProperty_TEXT_SIZE( int out, int aSize );
	public abstract int UicSetTextInputProperty_TEXT_ALIGNMENT_HORIZONTAL( int out, int aAlignment );
	public abstract int UicSetTextInputProperty_TEXT_ALIGNMENT_VERTICAL( int out, int aAlignment );
	public abstract int UicSetTextInputProperty_FOCUS( int out, boolean focus );
	public abstract int UicSetTextInputProperty_SECURE( int out, boolean secure );
	public abstract int UicSetTextInputProperty_KEYBOARD_TYPE( int out, int aInputType );

	/**
	 * Getters mirror the setters with the same handle argument; the frame comes back as an int
	 * array and the text as an Object.
	 */
	public abstract int [] UicGetTextInputProperty_FRAME( int in );
	public abstract int UicGetTextInputProperty_BACK_COLOR( int in );
	public abstract int UicGetTextInputProperty_TEXT_COLOR( int in );
	public abstract Object UicGetTextInputProperty_TEXT( int in );
	public abstract int UicGetTextInputProperty_TEXT_LENGTH( int in );
	public abstract int UicGetTextInputProperty_TEXT_SIZE( int in );
	public abstract int UicGetTextInputProperty_TEXT_ALIGNMENT_HORIZONTAL( int in );
	public abstract int UicGetTextInputProperty_TEXT_ALIGNMENT_VERTICAL( int in );
	public abstract int UicGetTextInputProperty_FOCUS( int in );
	public abstract int UicGetTextInputProperty_SECURE( int in );
	public abstract int UicGetTextInputProperty_KEYBOARD_TYPE( int in );
	
	/**
	 * Creation takes a rectangle as x, y, width and height plus anum and inputCB; the arrays above
	 * have room for at most MAX_NUM_OF_EDITTEXT inputs at a time.
	 */
	public abstract int UicCreateTextInput ( int x, int y, int width, int height, int anum, int inputCB );
	public abstract int UicDestroyTextInput ( int out ) ;
	
	public abstract void setEditTextInputType( int aKeyType );
	/**
	 * Each takes one boolean to show or hide, with the view work left to the subclass.
	 */
	public abstract void showInputControls( boolean flag );
	public abstract void showDownloadView( boolean aEnable );
}
