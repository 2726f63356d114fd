/*
 * Holds an error code with a matching message, and gathers the static helpers that check sign-up
 * input and turn codes into user-facing text. The checkers (getErrorCodeWith…) return "00000" when
 * the input passes, or a five-digit code naming the first rule it broke. Those five-digit codes,
 * and the network codes "offline", "timeout" and "unknownhost", are what the one-argument
 * constructor resolves through getErrorMessageFromErrorCode. The getErrorMsgFor… helpers take a
 * Context and match their own code sets, which mix these codes with three-digit server codes such
 * as "200". Every lookup goes through String.equals on the code, so a null code throws
 * NullPointerException.
 */
package com.daldavel.hub.internal;

import android.content.Context;

import com.daldavel.hub.R;

public class HubException extends Exception {

	/**
	 * Sets both fields to empty strings, so neither getter returns null for an exception built
	 * this way.
	 */
	public HubException()
	{
		super();
		this.mErrorCode = "";
		this.mErrorMessage = "";
	}

	/**
	 * Resolves the message once, at construction, so getErrorMessage needs no later lookup. Any
	 * code that getErrorMessageFromErrorCode doesn't know leaves the message as "".
	 */
	public HubException( String errorCode)
	{
		super();
		this.mErrorCode = errorCode;
		this.mErrorMessage = this.getErrorMessageFromErrorCode(errorCode);
	}

	/**
	 * Stores the caller's message as given and does no resource lookup, so this constructor needs
	 * no main activity to be set.
	 */
	public HubException(String errorCode, String errorMessage)
	{
		super();
		this.mErrorCode = errorCode;
		this.mErrorMessage = errorMessage;
	}

	/**
	 * Length limits are inclusive: a password may have 4 to 25 characters and a username 4 to 12.
	 * Lengths are counted in UTF-16 units by String.length.
	 */
	public static final int MIN_LENGTH_PASSWORD = 4;
	public static final int MAX_LENGTH_PASSWORD = 25;
	public static final int MIN_LENGTH_USERNAME = 4;
	public static final int MAX_LENGTH_USERNAME = 12;

	private String mErrorCode;
	private String mErrorMessage;

	private static final long serialVersionUID = -3690947856896140195L;

	public String getErrorCode() { return mErrorCode; }
	public String getErrorMessage() { return mErrorMessage; }
	
	/**
	 * Maps a code to a localized string, or "" for any code not listed. Email codes run
	 * 00001–00009, password 00101–00103, username 00301–00304, age 00401, gender 00501 and phone
	 * 00601–00603, matching what the static checkers below return.
	 */
	public String getErrorMessageFromErrorCode( String errorCode ) {
		if (errorCode.equals("offline")) {
			// Each branch reads resources through the main activity held by CSHubInternal's
			// singleton, not through a Context argument, so that activity must be set before a
			// known code is resolved.
			return CSHubInternal.getInstance().getMainActivity().getResources().getString(R.string.HUB_ERRORMSG_NETWORK_OFFLINE);
		} else if (errorCode.equals("timeout")) {
			return CSHubInternal.getInstance().getMainActivity().getResources().getString(R.string.HUB_ERRORMSG_NETWORK_TIMEOUT);
		} else if (errorCode.equals("unknownhost")) {
			return CSHubInternal.getInstance().getMainActivity().getResources().getString(R.string.HUB_ERRORMSG_NETWORK_UNKNOWNHOST);
		} else if (errorCode.equals("00001")) {
			return CSHubInternal.getInstance().getMainActivity().getResources().getString(R.string.HUB_ERRORMSG_JOIN_EMAIL_001);
		} else if (errorCode.equals("00002")) {
			return CSHubInternal.getInstance().getMainActivity().getResources().getString(R.string.HUB_ERRORMSG_JOIN_EMAIL_002);
		} else if (errorCode.equals("00003")) {
			return CSHubInternal.getInstance().getMainActivity().getResources().getString(R.string.HUB_ERRORMSG_JOIN_EMAIL_003);
		} else if (errorCode.equals("00004")) {
			return CSHubInternal.getInstance().getMainActivity().getResources().getString(R.string.HUB_ERRORMSG_JOIN_EMAIL_004);
		} else if (errorCode.equals("00005")) {
			return CSHubInternal.getInstance().getMainActivity().getResources().getString(R.string.HUB_ERRORMSG_JOIN_EMAIL_005);
		} else if (errorCode.equals("00006")) {
			return CSHubInternal.getInstance().getMainActivity().getResources().getString(R.string.HUB_ERRORMSG_JOIN_EMAIL_006);
		} else if (errorCode.equals("00007")) {
			return CSHubInternal.getInstance().getMainActivity().getResources().getString(R.string.HUB_ERRORMSG_JOIN_EMAIL_007);
		} else if (errorCode.equals("00008")) {
			return CSHubInternal.getInstance().getMainActivity().getResources().getString(R.string.HUB_ERRORMSG_JOIN_EMAIL_008);
		} else if (errorCode.equals("00009")) {
			return CSHubInternal.getInstance().getMainActivity().getResources().getString(R.string.HUB_ERRORMSG_JOIN_EMAIL_009);
		} else if (errorCode.equals("00101")) {
			return CSHubInternal.getInstance().getMainActivity().getResources().getString(R.string.HUB_ERRORMSG_JOIN_PASSWORD_001);
		} else if (errorCode.equals("00102")) {
			return CSHubInternal.getInstance().getMainActivity().getResources().getString(R.string.HUB_ERRORMSG_JOIN_PASSWORD_002);
		} else if (errorCode.equals("00103")) {
			return CSHubInternal.getInstance().getMainActivity().getResources().getString(R.string.HUB_ERRORMSG_JOIN_PASSWORD_003);
		} else if (errorCode.equals("00201")) {
			return CSHubInternal.getInstance().getMainActivity().getResources().getString(R.string.HUB_ERRORMSG_JOIN_PASSWORD_003);
		} else if (errorCode.equals("00301")) {
			return CSHubInternal.getInstance().getMainActivity().getResources().getString(R.string.HUB_ERRORMSG_JOIN_USERNAME_001);
		} else if (errorCode.equals("00302")) {
			return CSHubInternal.getInstance().getMainActivity().getResources().getString(R.string.HUB_ERRORMSG_JOIN_USERNAME_002);
		} else if (errorCode.equals("00303")) {
			return CSHubInternal.getInstance().getMainActivity().getResources().getString(R.string.HUB_ERRORMSG_JOIN_USERNAME_003);
		} else if (errorCode.equals("00304")) {
			return CSHubInternal.getInstance().getMainActivity().getResources().getString(R.string.HUB_ERRORMSG_JOIN_USERNAME_004);
		} else if (errorCode.equals("00401")) {
			return CSHubInternal.getInstance().getMainActivity().getResources().getString(R.string.HUB_ERRORMSG_JOIN_AGE_001);
		} else if (errorCode.equals("00501")) {
			return CSHubInternal.getInstance().getMainActivity().getResources().getString(R.string.HUB_ERRORMSG_JOIN_GENDER_001);
		} else if (errorCode.equals("00601")) {
			return CSHubInternal.getInstance().getMainActivity().getResources().getString(R.string.HUB_ERRORMSG_JOIN_PHONENUMBER_001);
		} else if (errorCode.equals("00602")) {
			return CSHubInternal.getInstance().getMainActivity().getResources().getString(R.string.HUB_ERRORMSG_JOIN_PHONENUMBER_002);
		} else if (errorCode.equals("00603")) {
			return CSHubInternal.getInstance().getMainActivity().getResources().getString(R.string.HUB_ERRORMSG_JOIN_PHONENUMBER_003);
		} else if (errorCode.equals("10701")) {
			// "10701" is matched on its own but gives the same empty message as an unknown code.
			return "";
		}
		return "";
	}
	
	/**
	 * Unlike the join helpers, any code it doesn't recognise falls back to the offline message.
	 * For example, "999" yields the offline text rather than echoing the code.
	 */
	public static String getErrorMsgForLogin(Context context, String errorCode ){
		String returnString = new String();

		if (errorCode.equals("offline")) {
			returnString = context.getString(R.string.HUB_ERRORMSG_NETWORK_OFFLINE);
		} else if (errorCode.equals("unknownhost")) {
			returnString = context.getString(R.string.HUB_ERRORMSG_NETWORK_UNKNOWNHOST);
		} else if (errorCode.equals("timeout")) {
			returnString = context.getString(R.string.HUB_ERRORMSG_NETWORK_TIMEOUT);
		} else if (errorCode.equals("000")) {
			returnString = context.getString(R.string.HUB_ERRORMSG_RESPONSE_SERVER_ERROR);
		} else if (errorCode.equals("200")) {
			returnString = context.getString(R.string.HUB_ERRORMSG_LOGIN_NOT_EXIST_EMAIL);
		} else if (errorCode.equals("210")) {
			returnString = context.getString(R.string.HUB_ERRORMSG_LOGIN_INCORRECT_PASSWORD);
		} else if (errorCode.equals("220")) {
			returnString = context.getString(R.string.HUB_ERRORMSG_LOGIN_TOO_MANY_TRIAL);
		} else 	if (errorCode.equals("offline")) {
			returnString = context.getString(R.string.HUB_ERRORMSG_NETWORK_OFFLINE);
		} else {
			returnString = context.getString(R.string.HUB_ERRORMSG_NETWORK_OFFLINE);
		}
		
		return returnString;
	}

	/**
	 * Accepts both the five-digit codes from getErrorCodeWithEmail and the three-digit codes
	 * "200", "210" and "220". "00000" is mapped to the server-error message here.
	 */
	public static String getErrorMsgForJoinEmail(Context context, String errorCode ){
		String returnString = new String();
		
		if (errorCode.equals("offline")) {
			returnString = context.getString(R.string.HUB_ERRORMSG_NETWORK_OFFLINE);
		} else if (errorCode.equals("00000")) {
			returnString = context.getString(R.string.HUB_ERRORMSG_RESPONSE_SERVER_ERROR);
		} else if (errorCode.equals("00001")) {
			returnString = context.getString(R.string.HUB_ERRORMSG_JOIN_EMAIL_001);
		} else if (errorCode.equals("00002")) {
			returnString = context.getString(R.string.HUB_ERRORMSG_JOIN_EMAIL_002);
		} else if (errorCode.equals("00003")) {
			returnString = context.getString(R.string.HUB_ERRORMSG_JOIN_EMAIL_003);
		} else if (errorCode.equals("00004")) {
			returnString = context.getString(R.string.HUB_ERRORMSG_JOIN_EMAIL_004);
		} else if (errorCode.equals("00005")) {
			returnString = context.getString(R.string.HUB_ERRORMSG_JOIN_EMAIL_005);
		} else if (errorCode.equals("00006")) {
			returnString = context.getString(R.string.HUB_ERRORMSG_JOIN_EMAIL_006);
		} else if (errorCode.equals("00007")) {
			returnString = context.getString(R.string.HUB_ERRORMSG_JOIN_EMAIL_007);
		} else if (errorCode.equals("00008")) {
			returnString = context.getString(R.string.HUB_ERRORMSG_JOIN_EMAIL_008);
		} else if (errorCode.equals("00009")) {
			returnString = context.getString(R.string.HUB_ERRORMSG_JOIN_EMAIL_009);
		} else if (errorCode.equals("200")) {
			returnString = context.getString(R.string.HUB_ERRORMSG_JOIN_EXIST_EMAIL);
		} else if (errorCode.equals("210")) {
			returnString = context.getString(R.string.HUB_ERRORMSG_JOIN_EXIST_NICKNAME);
		} else if (errorCode.equals("220")) {
			returnString = context.getString(R.string.HUB_ERRORMSG_JOIN_RESTRICT_STRING);
		} else {
			// Unknown codes are echoed back. For example, "230" becomes "Server send error code
			// with : 230".
			returnString = "Server send error code with : " + errorCode;
		}
		
		return returnString;
	}

	/**
	 * Matches the three-digit forms "001" to "003", not the five-digit "00101" form that
	 * getErrorCodeWithPassword returns; those would reach the echo fallback.
	 */
	public static String getErrorMsgForJoinPassword(Context context, String errorCode ){
		String returnString = new String();
		
		if (errorCode.equals("offline")) {
			returnString = context.getString(R.string.HUB_ERRORMSG_NETWORK_OFFLINE);
		} else if (errorCode.equals("000")) {
			returnString = context.getString(R.string.HUB_ERRORMSG_RESPONSE_SERVER_ERROR);
		} else if (errorCode.equals("001")) {
			returnString = context.getString(R.string.HUB_ERRORMSG_JOIN_PASSWORD_001);
		} else if (errorCode.equals("002")) {
			returnString = context.getString(R.string.HUB_ERRORMSG_JOIN_PASSWORD_002);
		} else if (errorCode.equals("003")) {
			returnString = context.getString(R.string.HUB_ERRORMSG_JOIN_PASSWORD_003);
		} else 	if (errorCode.equals("offline")) {
			returnString = context.getString(R.string.HUB_ERRORMSG_NETWORK_OFFLINE);
		} else {
			returnString = "Server send error code with : " + errorCode;
		}
		
		return returnString;
	}

	/**
	 * Besides the username codes "001" to "004", it also maps "200", "210" and "220" to the same
	 * join messages that getErrorMsgForJoinEmail uses.
	 */
	public static String getErrorMsgForJoinUsername(Context context, String errorCode ){
		String returnString = new String();

		if (errorCode.equals("offline")) {
			returnString = context.getString(R.string.HUB_ERRORMSG_NETWORK_OFFLINE);
		} else if (errorCode.equals("000")) {
			returnString = context.getString(R.string.HUB_ERRORMSG_RESPONSE_SERVER_ERROR);
		} else if (errorCode.equals("001")) {
			returnString = context.getString(R.string.HUB_ERRORMSG_JOIN_USERNAME_001);
		} else if (errorCode.equals("002")) {
			returnString = context.getString(R.string.HUB_ERRORMSG_JOIN_USERNAME_002);
		} else if (errorCode.equals("003")) {
			returnString = context.getString(R.string.HUB_ERRORMSG_JOIN_USERNAME_003);
		} else if (errorCode.equals("004")) {
			returnString = context.getString(R.string.HUB_ERRORMSG_JOIN_USERNAME_004);
		} else if (errorCode.equals("offline")) {
			returnString = context.getString(R.string.HUB_ERRORMSG_NETWORK_OFFLINE);
		} else if (errorCode.equals("200")) {
			returnString = context.getString(R.string.HUB_ERRORMSG_JOIN_EXIST_EMAIL);
		} else if (errorCode.equals("210")) {
			returnString = context.getString(R.string.HUB_ERRORMSG_JOIN_EXIST_NICKNAME);
		} else if (errorCode.equals("220")) {
			returnString = context.getString(R.string.HUB_ERRORMSG_JOIN_RESTRICT_STRING);
		} else {
			returnString = "Server send error code with : " + errorCode;
		}
		
		return returnString;
	}

	/**
	 * Recognises only "offline" and "001". Every other code, "000" included, is echoed through the
	 * fallback text.
	 */
	public static String getErrorMsgForJoinAGE(Context context, String errorCode ){
		String returnString = new String();
		
		if (errorCode.equals("offline")) {
			returnString = context.getString(R.string.HUB_ERRORMSG_NETWORK_OFFLINE);
		} else if (errorCode.equals("001")) {
			returnString = context.getString(R.string.HUB_ERRORMSG_JOIN_AGE_001);
		} else {
			returnString = "Server send error code with : " + errorCode;
		}
		
		return returnString;
	}
	
	/**
	 * Like the age helper, it knows only "offline" and "001", and here "001" maps to the gender
	 * message.
	 */
	public static String getErrorMsgForJoinAdditionalGender(Context context, String errorCode ){
		String returnString = new String();
		
		if (errorCode.equals("offline")) {
			returnString = context.getString(R.string.HUB_ERRORMSG_NETWORK_OFFLINE);
		} else if (errorCode.equals("001")) {
			returnString = context.getString(R.string.HUB_ERRORMSG_JOIN_ADDITIONAL_GENDER_001);
		} else {
			returnString = "Server send error code with : " + errorCode;
		}
		
		return returnString;
	}

	/**
	 * Same shape as the gender helper, with "001" mapped to the phone message.
	 */
	public static String getErrorMsgForJoinAdditionalPhone(Context context, String errorCode ){
		String returnString = new String();
		
		if (errorCode.equals("offline")) {
			returnString = context.getString(R.string.HUB_ERRORMSG_NETWORK_OFFLINE);
		} else if (errorCode.equals("001")) {
			returnString = context.getString(R.string.HUB_ERRORMSG_JOIN_ADDITIONAL_PHONE_001);
		} else {
			returnString = "Server send error code with : " + errorCode;
		}
		
		return returnString;
	}

	/**
	 * Uses the join messages for "200" and "210", as getErrorMsgForJoinEmail does, but reuses the
	 * login message for "220".
	 */
	public static String getErrorMsgForJoin(Context context, String errorCode ){
		String returnString = new String();
		
		if (errorCode.equals("offline")) {
			returnString = context.getString(R.string.HUB_ERRORMSG_NETWORK_OFFLINE);
		} else if (errorCode.equals("000")) {
			returnString = context.getString(R.string.HUB_ERRORMSG_RESPONSE_SERVER_ERROR);
		} else if (errorCode.equals("200")) {
			returnString = context.getString(R.string.HUB_ERRORMSG_JOIN_EXIST_EMAIL);
		} else if (errorCode.equals("210")) {
			returnString = context.getString(R.string.HUB_ERRORMSG_JOIN_EXIST_NICKNAME);
		} else if (errorCode.equals("220")) {
			returnString = context.getString(R.string.HUB_ERRORMSG_LOGIN_TOO_MANY_TRIAL);
		} else {
			returnString = "Server send error code with : " + errorCode;
		}
		
		return returnString;
	}

	/**
	 * Checks run in a fixed order and the first failure wins. For example, "ab" gives 00301, a
	 * 13-character name gives 00302, "jo hn" gives 00303, "jo#hn" gives 00304, and "john_doe"
	 * gives "00000".
	 */
	public static String getErrorCodeWithUsername(String username) {
		
		String result = "00000";
		
		if( username.length() < MIN_LENGTH_USERNAME ) {
			result = "00301";
		}
		else if( username.length() > MAX_LENGTH_USERNAME ) {
			result = "00302";
		}
		else {
			// The space test comes before the character loop, so a name with a space reports 00303
			// even though a space would also fail the whitelist.
			if( username.indexOf(" ") < 0 ) {
				int strlen = username.length();
				for( int i=0; i<strlen; i++ )
				{
					char oneChar = username.charAt(i);
					// The empty statement accepts ASCII letters, digits and - _ + . and the else
					// branch records 00304. The loop stops at the first character not on that
					// list.
					if( ('0' <= oneChar && oneChar <= '9' ) || ( 'a' <= oneChar && oneChar <= 'z' ) || ( 'A' <= oneChar && oneChar <= 'Z' )
							|| oneChar == '-' || oneChar == '_' || oneChar == '+' || oneChar == '.') ;
					else
					{
						result = "00304";
						break;
					}
				}
				
			}
			else
			{
				result = "00303";
			}
		}
		
		return result;
	}

	public static String getErrorCodeWithEmail(String email) {
		
		String result = "00000";
		
		if( email.length() == 0 )
		{
			result = "00001";
		}
		else if( email.indexOf(" ") >= 0 )
		{
			result = "00002";
		}
		else
		{
			int IndexOfFirstAt = email.indexOf("@");
			if( IndexOfFirstAt == -1 )
			{
				result = "00003";
			}
			else if( IndexOfFirstAt == 0 )
			{
				result = "00004";
			}
			else
			{
				// Comparing the first and last @ positions detects a second @ without a scan. From
				// here on, IndexOfLastAt is the one @ in the address.
				int IndexOfLastAt = email.lastIndexOf("@");
				if( IndexOfFirstAt != IndexOfLastAt )
				{
					result = "00005";
				}
				else if( IndexOfLastAt+1 == email.length() )
				{
					result = "00006";
				}
				else if( email.charAt(IndexOfLastAt+1) == '-' )
				{
					result = "00007";
				}
				else
				{
					int IndexOfLastPoint = email.lastIndexOf(".");
					// The last dot must come after the @ and must not be the final character. A
					// missing dot gives -1, which is below IndexOfLastAt (at least 1 here), so
					// "a@b" gives 00008, and so does "a@b." because its dot is last.
					if( IndexOfLastPoint < IndexOfLastAt || IndexOfLastPoint+1 == email.length() )
					{
						result = "00008";
					}
					else
					{
						// '@' is on this whitelist because the earlier checks have left exactly
						// one in the address. Any other character outside ASCII letters, digits
						// and - _ + . gives 00009.
						int strlen = email.length();
						for( int i=0; i<strlen; i++ )
						{
							char oneChar = email.charAt(i);
							if( ('0' <= oneChar && oneChar <= '9' ) || ( 'a' <= oneChar && oneChar <= 'z' ) || ( 'A' <= oneChar && oneChar <= 'Z' )
									|| oneChar == '-' || oneChar == '_' || oneChar == '+' || oneChar == '.' || oneChar == '@') ;
							else
							{
								result = "00009";
								break;
							}
						}
					}
				}
			}
		}
		
		return result;
	}

	/**
	 * An empty password gives 00101 before the length test, so 00102 covers only lengths 1–3 and
	 * over 25. For example, "abc" gives 00102, "pa$$" gives 00103 at the first '$', and "pass@1"
	 * gives "00000".
	 */
	public static String getErrorCodeWithPassword(String password) {
		
		String result = "00000";
		
		if( password.length() == 0 )
		{
			result = "00101";
		}
		else if( password.length() < MIN_LENGTH_PASSWORD || password.length() > MAX_LENGTH_PASSWORD )
		{
			result = "00102";
		}
		else
		{
			int strlen = password.length();
			for( int i=0; i<strlen; i++ )
			{
				char oneChar = password.charAt(i);
				// Passwords allow the same characters as email addresses, including '@'.
				if( ('0' <= oneChar && oneChar <= '9' ) || ( 'a' <= oneChar && oneChar <= 'z' ) || ( 'A' <= oneChar && oneChar <= 'Z' )
						|| oneChar == '-' || oneChar == '_' || oneChar == '+' || oneChar == '.' || oneChar == '@') ;
				else
				{
					result = "00103";
					break;
				}
			}
			
		}
		
		return result;
	}

	/**
	 * Only the exact string "-1" is rejected. Any other value passes, including an empty or
	 * non-numeric string.
	 */
	public static String getErrorCodeWithAge(String age) {
		
		String result = "00000";		
		if( age.equals("-1") )
		{
			result = "00401";
		}
		
		return result;
	}

	/**
	 * Only the empty string gives 00501. Any non-empty value, even one made only of spaces,
	 * passes.
	 */
	public static String getErrorCodeWithGender(String gender) {
		
		String result = "00000";		
		if( gender.equals("") )
		{
			result = "00501";
		}
		
		return result;
	}

	/**
	 * An empty number gives 00601, 30 or more characters give 00602 (so at most 29 pass), and any
	 * character besides digits and ( ) + - / # * . , gives 00603. For example, "+1 555" fails on
	 * its space with 00603, while "+1(555)-0100" gives "00000".
	 */
	public static String getErrorCodeWithPhonenumber(String phonenumber) {
		
		String result = "00000";
		
		if( phonenumber.equals("") )
		{
			result = "00601";
		}
		else if( phonenumber.length() >= 30 )
		{
			result = "00602";
		}
		else
		{
			int strlen = phonenumber.length();
			for( int i=0; i<strlen; i++ )
			{
				char oneChar = phonenumber.charAt(i);
				if( ('0' <= oneChar && oneChar <= '9' ) || oneChar == '(' || oneChar == ')' || oneChar == '+' || oneChar == '-' 
						|| oneChar == '/' || oneChar == '#' || oneChar == '*' || oneChar == '.' || oneChar == ',') ;
				else
				{
					result = "00603";
					break;
				}
			}
		}
		
		return result;
	}	
}
