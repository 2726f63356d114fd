package com.daldavel.game;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldavel.HG.R;
import com.daldavel.hub.activity.HubConstant;
import com.daldavel.wrapper.WrapperActivity;
import com.daldavel.wrapper.WrapperInAppPurchase;
import com.daldavel.wrapper.WrapperRenderer;
import com.daldavel.wrapper.WrapperUtility;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

/**
 * The game's activity: the engine's GL view with the hub icon above it, and the platform hooks
 * that WrapperActivity declares.
 */
public class MainActivity extends WrapperActivity {
	/**
	 * The four skin views around the game screen. setSkinProperty shows or hides them together.
	 */
	private static final int SKIN_IDS[] = { R.id.Skin_for_CENTER_TOP, R.id.Skin_for_CENTER_BOTTOM, R.id.Skin_for_CENTER_LEFT, R.id.Skin_for_CENTER_RIGHT };

	private RelativeLayout rootLayout;
	/**
	 * This starts empty, so a NetBillClose before any NetBillConnect has nothing to close.
	 */
	private Socket netBillSockets[] = new Socket[0];
	// The slots' settings that WrapperActivity keeps no array for.
	private int g_TextLimit[] = new int[MAX_NUM_OF_EDITTEXT];
	private int g_TextSize[] = new int[MAX_NUM_OF_EDITTEXT];
	private int g_AlignHorizontal[] = new int[MAX_NUM_OF_EDITTEXT];
	private int g_AlignVertical[] = new int[MAX_NUM_OF_EDITTEXT];
	private boolean g_Secure[] = new boolean[MAX_NUM_OF_EDITTEXT];
	/**
	 * This is the slot the engine last asked to focus, or -1. The getters answer from it at once,
	 * while g_focusededitText is set only later, on the UI thread, once the view exists.
	 */
	private int focusedSlot = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppID = "com.daldavel.HG";
		setContentView(R.layout.main);
		rootLayout = (RelativeLayout) findViewById(R.id.layout_root);
		// The renderer is built on the GL view, so the view has to be found first.
		wrapperView = (GLSurfaceView) findViewById(R.id.glsurfaceview);
		wrapperRenderer = new WrapperRenderer(wrapperView, this);
		wrapperUserDefined.setActivity(this);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showInputControls(false);
			}
		});
		findViewById(R.id.enter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no focused input the typed text is dropped, but the bar still closes.
				if (g_focusededitText != null)
					g_focusededitText.setText(((EditText) findViewById(R.id.userinput)).getText());
				showInputControls(false);
			}
		});

		HubConstant.HubInitializeJNI(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		wrapperData.setAppRunning(true);
		Sensor gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		if (gyroscope != null)
			sensorManager.registerListener(gyroManager, gyroscope, SensorManager.SENSOR_DELAY_GAME);
		wrapperRenderer.onResume();
	}

	@Override
	protected void onPause() {
		// The engine is marked as not running before the sensor and renderer stop. onResume does
		// the same steps in reverse order.
		wrapperData.setAppRunning(false);
		sensorManager.unregisterListener(gyroManager);
		wrapperRenderer.onPause();
		super.onPause();
	}

	/** The end of the game shuts the engine down. */
	@Override
	protected void onDestroy() {
		wrapperRenderer.onDestroy();
		super.onDestroy();
	}

	/**
	 * Asks for the compulsory SMS agreement: agreeing sends it and remembers it, declining ends
	 * the game.
	 */
	public void ShowC2SCertDialog_SMS() {
		// The dialog cannot be cancelled, so the user must tap one of the two buttons.
		new AlertDialog.Builder(this).setMessage(R.string.InfoTel).setCancelable(false)
			.setPositiveButton(R.string.Enter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						// Mode 0 is MODE_PRIVATE, so the file is replaced and holds the single
						// byte 1.
						FileOutputStream os = openFileOutput("SmsAgreement.dat", 0);
						os.write(1);
						os.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The agreement is sent even if writing the file failed.
					WrapperUtility.sendSMSAgreement(MainActivity.this, true, AppID);
				}
			})
			.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}).show();
	}

	@Override
	public void initializeBackgroundImage() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ImageView background = (ImageView) findViewById(R.id.image_bg);
				background.setImageResource(R.drawable.icon);
				background.setVisibility(View.VISIBLE);
			}
		});
	}

	/** 0 hides the background image, anything else shows it. */
	@Override
	public void setBackgroundImageProperty(final int propValue) {
		setVisible(R.id.image_bg, propValue != 0);
	}

	@Override
	public void dismissBackgroundImage() {
		setVisible(R.id.image_bg, false);
	}

	/** 0 hides the skin around the game screen, anything else shows it. */
	@Override
	public void setSkinProperty(int propValue) {
		for (int id : SKIN_IDS)
			setVisible(id, propValue != 0);
	}

	@Override
	public void initializeDownloadView() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((TextView) findViewById(R.id.status_text)).setText(R.string.progress_text);
			}
		});
	}

	@Override
	public void showDownloadView(boolean aEnable) {
		setVisible(R.id.status_text, aEnable);
	}

	@Override
	public void InitializeProgressStatus(final String Title) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((TextView) findViewById(R.id.progress_text)).setText(Title);
				((ProgressBar) findViewById(R.id.progress_bar)).setProgress(0);
				findViewById(R.id.ProgressStatus).setVisibility(View.VISIBLE);
			}
		});
	}

	/** Shows LoadingCnt of AllCnt loaded; the progress view goes once all are. */
	@Override
	public void ProgressBarStatus(final int LoadingCnt, final int AllCnt) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ProgressBar bar = (ProgressBar) findViewById(R.id.progress_bar);
				bar.setMax(AllCnt);
				bar.setProgress(LoadingCnt);
				// The view stays while LoadingCnt < AllCnt. For example, 3 of 10 shows 30%, and 10
				// of 10 hides it.
				findViewById(R.id.ProgressStatus).setVisibility(LoadingCnt < AllCnt ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public void InitializeExitButton() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View exit = findViewById(R.id.DView_Exit_Btn);
				exit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				exit.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Billing is not part of this build: every purchase answers unpaid, and the renderer hands
	 * that result to the engine at once.
	 */
	@Override
	public void runInAppPurchase(int purchaseType, String productId, int buyType) {
		wrapperInAppPurchase.setInAppPurchase(WrapperInAppPurchase.FAIL, purchaseType, productId, -1, buyType);
		wrapperRenderer.InappPuechase();
	}

	/** Makes room for value sockets. */
	@Override
	public void NetBillConnect(int value) {
		// The array is replaced, so sockets from an earlier connect are closed first. A value of 0
		// leaves no sockets.
		NetBillClose(value);
		netBillSockets = new Socket[value];
	}

	@Override
	public void NetBillClose(int value) {
		// Every socket is closed and the array emptied, so later socket calls need a new
		// NetBillConnect.
		for (int i = 0; i < netBillSockets.length; i++)
			NetBillSocketClose(i);
		netBillSockets = new Socket[0];
	}

	/** Connects socket socketNum to url, given as host:port. */
	@Override
	public void NetBillSocketConnect(String url, int isSsl, boolean pw, int socketNum) {
		// The last colon splits host from port: "host:8080" gives "host" and 8080. With no colon,
		// substring throws and the slot keeps its earlier value.
		int colon = url.lastIndexOf(':');
		try {
			String host = url.substring(0, colon);
			int port = Integer.parseInt(url.substring(colon + 1));
			// A non-zero isSsl uses the default TLS socket factory. A failure is only printed.
			netBillSockets[socketNum] = isSsl != 0 ? SSLSocketFactory.getDefault().createSocket(host, port) : new Socket(host, port);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Reads until readLength bytes are in buff or the peer closes. */
	@Override
	public void NetBillSocketRead(byte[] buff, int readLength, int socketNum) {
		try {
			InputStream in = netBillSockets[socketNum].getInputStream();
			// One read may return fewer bytes than asked, hence the loop. It stops at readLength
			// or when read returns -1 at end of stream, leaving buff partly filled.
			for (int read = 0, n; read < readLength && (n = in.read(buff, read, readLength - read)) > 0; read += n);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void NetBillSocketWrite(byte[] buff, int writeLength, int socketNum) {
		try {
			OutputStream out = netBillSockets[socketNum].getOutputStream();
			out.write(buff, 0, writeLength);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void NetBillSocketClose(int socketNum) {
		try {
			if (netBillSockets[socketNum] != null)
				netBillSockets[socketNum].close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The slot is emptied even if close threw.
		netBillSockets[socketNum] = null;
	}

	/**
	 * Creates a text input in the first free slot at the given rectangle and returns the slot,
	 * or -1 when all are taken. anum, when positive, is the longest text it takes. The engine
	 * calls the Uic hooks from its GL thread: the slot's arrays answer it at once, and the views
	 * follow on the UI thread.
	 */
	@Override
	public int UicCreateTextInput(int x, int y, int width, int height, final int anum, int inputCB) {
		// Slots are searched from 0, so a destroyed slot's number is handed out again.
		for (int out = 0; out < MAX_NUM_OF_EDITTEXT; out++) {
			if (g_checkflag[out])
				continue;
			final int slot = out;
			// The slot is claimed and its settings stored on the calling thread, so the getters
			// answer before the view exists.
			g_checkflag[out] = true;
			g_userInputCB[out] = inputCB;
			g_Text[out] = "";
			g_BackColor[out] = Color.WHITE;
			g_TextColor[out] = Color.BLACK;
			g_keyboardType[out] = 0;
			g_TextLimit[out] = anum;
			// A size of 0 means not yet known. The UI thread replaces it with the view's default
			// size in pixels.
			g_TextSize[out] = 0;
			g_AlignHorizontal[out] = 0;
			g_AlignVertical[out] = 1;
			g_Secure[out] = false;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					EditText editText = new EditText(MainActivity.this);
					g_editText[slot] = editText;
					editText.setSingleLine(true);
					editText.setBackgroundColor(g_BackColor[slot]);
					editText.setTextColor(g_TextColor[slot]);
					if (g_TextSize[slot] == 0)
						g_TextSize[slot] = (int) editText.getTextSize();
					// This is the same limit UicSetTextInputProperty_TEXT cuts to. A value of 0 or
					// less means no limit.
					if (anum > 0)
						editText.setFilters(new android.text.InputFilter[] { new android.text.InputFilter.LengthFilter(anum) });
					g_TextWatcher[slot] = new TextWatcher() {
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}

						public void onTextChanged(CharSequence s, int start, int before, int count) {
						}

						public void afterTextChanged(Editable s) {
							// This keeps g_Text in step with typing, so the getters never touch
							// the view.
							g_Text[slot] = s.toString();
						}
					};
					editText.addTextChangedListener(g_TextWatcher[slot]);
					g_frameLayout[slot] = new FrameLayout(MainActivity.this);
					g_frameLayout[slot].addView(editText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
					rootLayout.addView(g_frameLayout[slot]);
				}
			});
			// This is queued after the creation task, so the layout lands on an existing frame.
			UicSetTextInputProperty_FRAME(out, new int[] { x, y, width, height });
			return out;
		}
		return -1;
	}

	@Override
	public int UicDestroyTextInput(final int out) {
		if (!isSlot(out))
			return -1;
		// Focus and the slot flag clear at once, and the views go later on the UI thread.
		if (focusedSlot == out)
			focusedSlot = -1;
		g_checkflag[out] = false;
		g_frameData[out] = null;
		g_Text[out] = null;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// This comparison must come before g_editText[out] is nulled.
				if (g_focusededitText == g_editText[out])
					g_focusededitText = null;
				rootLayout.removeView(g_frameLayout[out]);
				g_editText[out].removeTextChangedListener(g_TextWatcher[out]);
				g_editText[out] = null;
				g_TextWatcher[out] = null;
				g_frameLayout[out] = null;
			}
		});
		return 0;
	}

	private boolean isSlot(int slot) {
		return slot >= 0 && slot < MAX_NUM_OF_EDITTEXT && g_checkflag[slot];
	}

	/** Runs work on the slot's input view on the UI thread. */
	private void onEditText(final int slot, final EditTextWork work) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The view is read when the task runs, so it sees a view made by an earlier-queued
				// creation task.
				work.run(g_editText[slot]);
			}
		});
	}

	private interface EditTextWork {
		void run(EditText editText);
	}

	/** aFrame is x, y, width and height on the screen. */
	@Override
	public int UicSetTextInputProperty_FRAME(final int out, int[] aFrame) {
		if (!isSlot(out))
			return -1;
		// The frame is copied, so later changes to the caller's array alter neither the stored
		// frame nor the queued layout.
		final int[] frame = aFrame.clone();
		g_frameData[out] = frame;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// For example, {10, 20, 300, 50} gives a 300×50 box placed 10 px from the left and
				// 20 px from the top.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(frame[2], frame[3]);
				params.leftMargin = frame[0];
				params.topMargin = frame[1];
				g_frameLayout[out].setLayoutParams(params);
			}
		});
		return 0;
	}

	@Override
	public int UicSetTextInputProperty_BACK_COLOR(int out, final int aColor) {
		if (!isSlot(out))
			return -1;
		g_BackColor[out] = aColor;
		onEditText(out, new EditTextWork() {
			public void run(EditText editText) {
				editText.setBackgroundColor(aColor);
			}
		});
		return 0;
	}

	@Override
	public int UicSetTextInputProperty_TEXT_COLOR(int out, final int aColor) {
		if (!isSlot(out))
			return -1;
		g_TextColor[out] = aColor;
		onEditText(out, new EditTextWork() {
			public void run(EditText editText) {
				editText.setTextColor(aColor);
			}
		});
		return 0;
	}

	/** The text is cut to the slot's longest length, as its view takes it. */
	@Override
	public int UicSetTextInputProperty_TEXT(int out, String aText) {
		if (!isSlot(out))
			return -1;
		// With a limit of 5, "abcdefg" becomes "abcde". A limit of 0 keeps the text whole.
		final String text = g_TextLimit[out] > 0 && aText.length() > g_TextLimit[out] ? aText.substring(0, g_TextLimit[out]) : aText;
		g_Text[out] = text;
		onEditText(out, new EditTextWork() {
			public void run(EditText editText) {
				editText.setText(text);
			}
		});
		return 0;
	}

	@Override
	public int UicSetTextInputProperty_TEXT_SIZE(int out, final int aSize) {
		if (!isSlot(out))
			return -1;
		g_TextSize[out] = aSize;
		onEditText(out, new EditTextWork() {
			public void run(EditText editText) {
				// The size is in raw pixels, the unit getTextSize gave at creation.
				editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, aSize);
			}
		});
		return 0;
	}

	/** 0 left, 1 centre, 2 right. */
	@Override
	public int UicSetTextInputProperty_TEXT_ALIGNMENT_HORIZONTAL(int out, final int aAlignment) {
		if (!isSlot(out))
			return -1;
		g_AlignHorizontal[out] = aAlignment;
		onEditText(out, new EditTextWork() {
			public void run(EditText editText) {
				// Only the horizontal bits change, and the vertical gravity already set is kept.
				int vertical = editText.getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
				editText.setGravity(vertical | (aAlignment == 1 ? Gravity.CENTER_HORIZONTAL : aAlignment == 2 ? Gravity.RIGHT : Gravity.LEFT));
			}
		});
		return 0;
	}

	/** 0 top, 1 centre, 2 bottom. */
	@Override
	public int UicSetTextInputProperty_TEXT_ALIGNMENT_VERTICAL(int out, final int aAlignment) {
		if (!isSlot(out))
			return -1;
		g_AlignVertical[out] = aAlignment;
		onEditText(out, new EditTextWork() {
			public void run(EditText editText) {
				// Only the vertical bits change, and the horizontal gravity already set is kept.
				int horizontal = editText.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
				editText.setGravity(horizontal | (aAlignment == 1 ? Gravity.CENTER_VERTICAL : aAlignment == 2 ? Gravity.BOTTOM : Gravity.TOP));
			}
		});
		return 0;
	}

	@Override
	public int UicSetTextInputProperty_FOCUS(int out, final boolean focus) {
		if (!isSlot(out))
			return -1;
		// Unfocusing another slot leaves the focused one as it is.
		if (focus)
			focusedSlot = out;
		else if (focusedSlot == out)
			focusedSlot = -1;
		onEditText(out, new EditTextWork() {
			public void run(EditText editText) {
				if (focus) {
					editText.requestFocus();
					g_focusededitText = editText;
				} else {
					editText.clearFocus();
					if (g_focusededitText == editText)
						g_focusededitText = null;
				}
			}
		});
		return 0;
	}

	@Override
	public int UicSetTextInputProperty_SECURE(int out, final boolean secure) {
		if (!isSlot(out))
			return -1;
		g_Secure[out] = secure;
		onEditText(out, new EditTextWork() {
			public void run(EditText editText) {
				// A null transformation shows the text plainly.
				editText.setTransformationMethod(secure ? PasswordTransformationMethod.getInstance() : null);
			}
		});
		return 0;
	}

	@Override
	public int UicSetTextInputProperty_KEYBOARD_TYPE(int out, final int aInputType) {
		if (!isSlot(out))
			return -1;
		g_keyboardType[out] = aInputType;
		onEditText(out, new EditTextWork() {
			public void run(EditText editText) {
				editText.setInputType(toInputType(aInputType));
			}
		});
		return 0;
	}

	@Override
	public int[] UicGetTextInputProperty_FRAME(int in) {
		// The stored array itself is returned, not a copy.
		return isSlot(in) ? g_frameData[in] : null;
	}

	@Override
	public int UicGetTextInputProperty_BACK_COLOR(int in) {
		return isSlot(in) ? g_BackColor[in] : -1;
	}

	@Override
	public int UicGetTextInputProperty_TEXT_COLOR(int in) {
		return isSlot(in) ? g_TextColor[in] : -1;
	}

	/** The text as bytes in TextEncodingType, which the engine reads. */
	@Override
	public Object UicGetTextInputProperty_TEXT(int in) {
		if (!isSlot(in))
			return null;
		try {
			// An unknown or null encoding name falls back to the platform default charset.
			return g_Text[in].getBytes(TextEncodingType);
		} catch (Exception e) {
			return g_Text[in].getBytes();
		}
	}

	/** The length in bytes of what UicGetTextInputProperty_TEXT hands the engine. */
	@Override
	public int UicGetTextInputProperty_TEXT_LENGTH(int in) {
		// This counts bytes, not characters. In a multi-byte encoding one character can take
		// several bytes.
		return isSlot(in) ? ((byte[]) UicGetTextInputProperty_TEXT(in)).length : -1;
	}

	@Override
	public int UicGetTextInputProperty_TEXT_SIZE(int in) {
		return isSlot(in) ? g_TextSize[in] : -1;
	}

	@Override
	public int UicGetTextInputProperty_TEXT_ALIGNMENT_HORIZONTAL(int in) {
		return isSlot(in) ? g_AlignHorizontal[in] : -1;
	}

	@Override
	public int UicGetTextInputProperty_TEXT_ALIGNMENT_VERTICAL(int in) {
		return isSlot(in) ? g_AlignVertical[in] : -1;
	}

	@Override
	public int UicGetTextInputProperty_FOCUS(int in) {
		// This follows the focus the engine set, not the view's own focus.
		return isSlot(in) ? (focusedSlot == in ? 1 : 0) : -1;
	}

	@Override
	public int UicGetTextInputProperty_SECURE(int in) {
		return isSlot(in) ? (g_Secure[in] ? 1 : 0) : -1;
	}

	@Override
	public int UicGetTextInputProperty_KEYBOARD_TYPE(int in) {
		return isSlot(in) ? g_keyboardType[in] : -1;
	}

	/** Key types: 0 text, 1 number, 2 e-mail, 3 phone, 4 password. */
	private static int toInputType(int aKeyType) {
		// Unknown types fall back to plain text. Type 4 only picks the keyboard; masking is
		// UicSetTextInputProperty_SECURE's job.
		switch (aKeyType) {
		case 1:
			return InputType.TYPE_CLASS_NUMBER;
		case 2:
			return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
		case 3:
			return InputType.TYPE_CLASS_PHONE;
		case 4:
			return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
		default:
			return InputType.TYPE_CLASS_TEXT;
		}
	}

	/** The default input bar's key type. */
	@Override
	public void setEditTextInputType(final int aKeyType) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				EditText userInput = (EditText) findViewById(R.id.userinput);
				userInput.setInputType(toInputType(aKeyType));
			}
		});
	}

	/**
	 * Shows the default input bar, with the focused input's text, and the keyboard; or hides
	 * both.
	 */
	@Override
	public void showInputControls(final boolean flag) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				EditText userInput = (EditText) findViewById(R.id.userinput);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				findViewById(R.id.InputContainer).setVisibility(flag ? View.VISIBLE : View.GONE);
				if (flag) {
					// The bar starts with the focused input's text, and Enter copies the edit
					// back.
					userInput.setText(g_focusededitText != null ? g_focusededitText.getText() : "");
					userInput.requestFocus();
					imm.showSoftInput(userInput, 0);
				} else {
					imm.hideSoftInputFromWindow(userInput.getWindowToken(), 0);
				}
			}
		});
	}

	private void setVisible(final int id, final boolean visible) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		});
	}
}
