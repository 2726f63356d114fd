package com.daldavel.wrapper;

/**
 * The result of the last in-app purchase, kept until the renderer hands it to the engine on
 * resume. A state of 0 to 2 carries a result; NONE means there is none.
 */
public class WrapperInAppPurchase {
	private static WrapperInAppPurchase wrapperInAppPurchase = new WrapperInAppPurchase();

	public static final int NONE = -1;
	public static final int SUCCESS = 0;
	public static final int FAIL = 1;
	public static final int CANCEL = 2;

	private int inAppState = NONE;
	private int itemNumber;
	private String itemID;
	private int inAppErrorValue;
	private int inAppErrorCode;

	public static WrapperInAppPurchase getInstance() {
		return wrapperInAppPurchase;
	}

	/**
	 * Replaces all five fields under one lock, so results set from two threads never mix one
	 * purchase's fields with another's.
	 */
	public synchronized void setInAppPurchase(int state, int itemNumber, String itemID, int errorValue, int errorCode) {
		this.inAppState = state;
		this.itemNumber = itemNumber;
		this.itemID = itemID;
		this.inAppErrorValue = errorValue;
		this.inAppErrorCode = errorCode;
	}

	/**
	 * Resets to NONE with zeroed numbers and a null item ID, meaning no result is pending.
	 */
	public synchronized void clearInAppPurchase() {
		setInAppPurchase(NONE, 0, null, 0, 0);
	}

	public int getInAppState() {
		return inAppState;
	}

	public int getItemNumber() {
		return itemNumber;
	}

	public String getItemID() {
		return itemID;
	}

	public int getInAppErrorValue() {
		return inAppErrorValue;
	}

	public int getInAppErrorCode() {
		return inAppErrorCode;
	}
}
