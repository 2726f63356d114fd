/*
 * Builds XML request bodies for account operations, posts each one to the auth.func path under the
 * shared server base URL, and turns the XML reply into a map. Every method reads its settings from
 * the RosemarySharedData singleton: base URL, country code, game index, device and app fields.
 * Each method also gets a per-type version string from Rosemary.getVersionWithAPIType, then posts
 * through the RosemaryHttp returned by HttpClient. When the post yields offline, timeout or
 * unknownhost, the map holds only that word under "result". Otherwise an XmlPullParser walks the
 * reply and copies the root's type attribute and the text of a fixed set of elements, keyed by
 * element name. The class has no fields, so calls share no state and can run in any order.
 */
package com.daldavel.hub.rosemary;

import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.TempUser;
import com.daldavel.hub.httpclient.HttpClient;
import com.daldavel.hub.httpclient.RosemaryHttp;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.util.Util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Each method creates its own parser and result map, so one instance can serve any number of
 * calls.
 */
public class RosemaryWSAuth {

	public RosemaryWSAuth() { }

	/**
	 * Replaces the five characters that XML reserves in text and attribute values with entity
	 * references, so user input cannot close or open elements in the request. For example, a<b&c
	 * becomes a&lt;b&amp;c.
	 */
	static String escapeXml(String value) {
		// A null input returns null. When that result is concatenated into a request, Java string
		// concatenation writes the four letters null as the element text.
		if (value == null) {
			return null;
		}
		// The input length is only the starting capacity, because each replaced character adds
		// four to five characters and the builder grows as needed.
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Characters are handled one by one, and characters outside these five cases are
			// copied unchanged.
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '\'': sb.append("&apos;"); break;
			case '"': sb.append("&quot;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/** 로그인*/
	public HashMap<String, String> setLogin(String id, String pw) {
		// URL
		String requestURL = new String(RosemarySharedData.getRosemarySharedData().ServerBaseURL + "/func/auth.func");
		// request XML
		String requestXML = "<?xml version='1.0' encoding='UTF-8'?>";
		// The type attribute tells the server which operation this body asks for, and the same
		// word selects the version string. The version, country code and the shared fields below
		// are inserted as they stand, without escapeXml.
		requestXML += "<com2ushub type='login' ver='" + Rosemary.getVersionWithAPIType("login") + "' lang='" + RosemarySharedData.getRosemarySharedData().apiCountryCode  +"'>";
		// Only the user-supplied id goes through escapeXml; the password line below sends a
		// computed value instead of the raw text.
		requestXML += "<id>" + escapeXml(id) + "</id>";
		// The server receives Util.getMD5Hash of pw's bytes, not pw itself. getBytes uses the
		// platform default charset. Because this runs before the try block, a null pw throws a
		// NullPointerException to the caller instead of returning a map.
		requestXML += "<password>" + Util.getMD5Hash(pw.getBytes()) + "</password>";
		// Game index, udid, platform, device and appid all come from the shared singleton, so they
		// must be set before any login call.
		requestXML += "<gameindex>" + RosemarySharedData.getRosemarySharedData().gameIndex + "</gameindex>";
		requestXML += "<udid>" + RosemarySharedData.getRosemarySharedData().udid + "</udid>";
		requestXML += "<platform>" + RosemarySharedData.getRosemarySharedData().platform + "</platform>";
		requestXML += "<device>" + RosemarySharedData.getRosemarySharedData().device + "</device>";
		requestXML += "<appid>" + RosemarySharedData.getRosemarySharedData().appid + "</appid>";
		// customdata is always sent as the fixed text 0 in this request.
		requestXML += "<customdata>0</customdata>";
		requestXML += "</com2ushub>";
		// Return HashMap
		HashMap<String, String> returnData = new HashMap<String, String>();
		//Http & RosemaryHttp
		ByteArrayInputStream forParse = null;
    	// The HTTP helper is fetched outside the try block, so an exception here reaches the
    	// caller rather than the empty catch.
    	RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();
		try	{
			// post returns either the reply body or one of three status words, which the next
			// check tells apart from XML.
			String responseXML = hubWSPostHttps.post(requestURL, requestXML);
			// A status word is returned as the result value, so callers can tell a network failure
			// from a server answer. The finally block still runs with forParse null.
			if (responseXML.equals("offline") || responseXML.equals("timeout") || responseXML.equals("unknownhost")) {
				returnData.put("result", responseXML);
				return returnData;
			}
			// The reply is encoded as UTF-8 bytes and the parser is told UTF-8 on the next lines.
			// The two must match, or multibyte characters in names or messages would be decoded
			// wrongly.
			forParse = new ByteArrayInputStream(responseXML.getBytes("UTF-8"));
			// A new factory and parser are made on every call and are not shared between methods.
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = null;
			parser = parserCreator.newPullParser();
			parser.setInput(forParse, "UTF-8");
			// The first event is START_DOCUMENT, which matches no case below, so the loop just
			// advances past it.
			int parserEvent = parser.getEventType();
			String tag = "";
			// Stops at END_DOCUMENT. A malformed reply makes next() throw instead, which jumps to
			// the empty catch and returns the entries collected so far.
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					// tag holds the element most recently opened and is cleared at every end tag.
					// Text is therefore credited only to the element it directly follows.
					tag = parser.getName();
					// Only the root's type attribute is stored. Version and lang are read but not
					// put into the map.
					if (tag.equals("com2ushub")) {
						String _type = parser.getAttributeValue(null, "type");
						returnData.put("type", _type);
						String _version = parser.getAttributeValue(null, "version");
						String _lang = parser.getAttributeValue(null, "lang");
					}					
					break;
				case XmlPullParser.TEXT:
					// After any end tag, tag is the empty literal again, so text after a closing
					// tag, such as whitespace between sibling elements, is skipped.
					if (tag != "")
					{
						// Only these element names are copied, with the name as key. For example,
						// the events <result>, text 100 and </result> put result=100. A repeated
						// element overwrites the earlier value, and an empty element fires no TEXT
						// event, so its key stays absent.
						if (tag.equals("result"))
							returnData.put(tag, parser.getText());
						else if (tag.equals("resultmsg"))
							returnData.put(tag, parser.getText());
						else if (tag.equals("sessionkey"))
							returnData.put(tag, parser.getText());
						else if (tag.equals("uid"))
							returnData.put(tag, parser.getText());
						else if (tag.equals("did"))
							returnData.put(tag, parser.getText());
						else if (tag.equals("email"))
							returnData.put(tag, parser.getText());
						else if (tag.equals("nickname"))
							returnData.put(tag, parser.getText());
						else if (tag.equals("phonenumber"))
							returnData.put(tag, parser.getText());
						else if (tag.equals("country"))
							returnData.put(tag, parser.getText());
						else if (tag.equals("pubavatar"))
							returnData.put(tag, parser.getText());
						else if (tag.equals("privavatar"))
							returnData.put(tag, parser.getText());
						else if (tag.equals("comment"))
							returnData.put(tag, parser.getText());
						else if (tag.equals("auth"))
							returnData.put(tag, parser.getText());
						else if (tag.equals("cash"))
							returnData.put(tag, parser.getText());
						else if (tag.equals("birthday"))
							returnData.put(tag, parser.getText());
						else if (tag.equals("gender"))
							returnData.put(tag, parser.getText());
						else if (tag.equals("bloodtype"))
							returnData.put(tag, parser.getText());
						else if (tag.equals("customdata"))
							returnData.put(tag, parser.getText());
						else if (tag.equals("market"))
							returnData.put(tag, parser.getText());
						else if (tag.equals("errorcode"))
							returnData.put(tag, parser.getText());
						else if (tag.equals("errormsg"))
							returnData.put(tag, parser.getText());
					}
					// Text under any element not in the list is dropped without error.
					break;
				// Clearing tag here is what stops trailing text of a parent element from being
				// credited to its last child.
				case XmlPullParser.END_TAG:
					tag = "";
					break;
				}
				// With next(), entity references inside text are merged into one TEXT event, so a
				// value like A&amp;B arrives as A&B in one piece.
				parserEvent = parser.next();
			}
		} catch (Exception e) {
			
		} finally {
			// forParse is still null when the method returns early on a status word or fails
			// before the stream is built. That NullPointerException, like any IOException from
			// close, is caught so the map is still returned.
			try { forParse.close(); } catch (IOException _e) { } catch (NullPointerException e) { }
		}
		// The map may be empty or partial if an exception ended parsing, so callers should check
		// for the result key before reading others.
		return returnData;
	}
	
	/** 로그 아웃 */
	public HashMap<String, String> setLogout(CurrentUser user)
	{
		// URL
		String requestURL = new String(RosemarySharedData.getRosemarySharedData().ServerBaseURL + "/func/auth.func");
		// request XML
		String requestXML = "<?xml version='1.0' encoding='UTF-8'?>";
		// Same request framing as login, but only the session identity is sent, with no
		// credentials or device fields.
		requestXML += "<com2ushub type='logout' ver='" + Rosemary.getVersionWithAPIType("logout") + "' lang='" + RosemarySharedData.getRosemarySharedData().apiCountryCode  +"'>";
		requestXML += "<gameindex>" + RosemarySharedData.getRosemarySharedData().gameIndex + "</gameindex>";
		// user must be non-null. Its uid, did and sessionkey are read before the try block and
		// inserted without escapeXml.
		requestXML += "<uid>" + user.uid + "</uid>";
		requestXML += "<did>" + user.did + "</did>";
		requestXML += "<sessionkey>" + user.sessionkey + "</sessionkey>";
		requestXML += "</com2ushub>";
		
		// Return HashMap
		HashMap<String, String> returnData = new HashMap<String, String>();

		// Http
    	RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();
		ByteArrayInputStream forParse = null;
		try	{
			String responseXML = hubWSPostHttps.post(requestURL, requestXML);
			// Network status words are reported the same way as in every other method here, under
			// result.
			if (responseXML.equals("offline") || responseXML.equals("timeout") || responseXML.equals("unknownhost")) {
				returnData.put("result", responseXML);
				return returnData;
			}
			forParse = new ByteArrayInputStream(responseXML.getBytes("UTF-8"));
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = null;
			parser = parserCreator.newPullParser();
			parser.setInput(forParse, "UTF-8");
			int parserEvent = parser.getEventType();
			String tag = "";
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				// The root element is the only element whose attributes are read; other elements
				// contribute only their text.
				case XmlPullParser.START_TAG:
					tag = parser.getName();
					if (tag.equals("com2ushub"))
					{
						String _type = parser.getAttributeValue(null, "type");
						returnData.put("type", _type);
						String _version = parser.getAttributeValue(null, "version");
						String _lang = parser.getAttributeValue(null, "lang");
					}
					break;
				case XmlPullParser.TEXT:
					if (tag != "") {
						// Logout keeps only result, resultmsg, errorcode and errormsg. Any user
						// fields in the reply are ignored.
						if (tag.equals("result")) {
							returnData.put(tag, parser.getText());
						}else if (tag.equals("resultmsg")) {
							returnData.put(tag, parser.getText());
						}else if (tag.equals("errorcode")) {
							returnData.put(tag, parser.getText());
						}else if (tag.equals("errormsg")) {
							returnData.put(tag, parser.getText());
						}

					}
					break;
				case XmlPullParser.END_TAG:
					tag = "";
					break;
				}
				parserEvent = parser.next();
			}
		} catch (Exception e) {
			
		} finally {
			// Closing is guarded the same way as in setLogin, so a null stream after an early
			// return does not stop the map from being returned.
			try {
				forParse.close();
			} catch (IOException arg2) {
			} catch (NullPointerException e) { }
		}
		return returnData;   	  
	}	

	/** email 중복 여부 호출 */
	public HashMap<String, String> getStatusExistEmail(String email)
	{
		// URL
		String requestURL = new String(RosemarySharedData.getRosemarySharedData().ServerBaseURL + "/func/auth.func");
		// request XML
		String requestXML = "<?xml version='1.0' encoding='UTF-8'?>";
		// The duplicate-email and duplicate-nickname checks share this request type and differ
		// only in the checktype element.
		requestXML += "<com2ushub type='join_check_info' ver='" + Rosemary.getVersionWithAPIType("join_check_info") + "' lang='" + RosemarySharedData.getRosemarySharedData().apiCountryCode  +"'>";
		requestXML += "<checktype>email</checktype>";
		// The email is user input, so it is escaped. A null email is sent as the text null.
		requestXML += "<value>" + escapeXml(email) + "</value>";
		requestXML += "</com2ushub>";
		
		// Return HashMap
		HashMap<String, String> returnData = new HashMap<String, String>();

    	RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();
		ByteArrayInputStream forParse = null;
		try	{
			String responseXML = hubWSPostHttps.post(requestURL, requestXML);
			if (responseXML.equals("offline") || responseXML.equals("timeout") || responseXML.equals("unknownhost"))
			{
				returnData.put("result", responseXML);
				return returnData;
			}
			// The parsing below is identical to setLogout's and keeps the same four keys.
			forParse = new ByteArrayInputStream(responseXML.getBytes("UTF-8"));
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = null;
			parser = parserCreator.newPullParser();
			parser.setInput(forParse, "UTF-8");
			int parserEvent = parser.getEventType();
			String tag = "";
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					tag = parser.getName();
					if (tag.equals("com2ushub"))
					{
						String _type = parser.getAttributeValue(null, "type");
						returnData.put("type", _type);
						String _version = parser.getAttributeValue(null, "version");
						String _lang = parser.getAttributeValue(null, "lang");
					}
					break;
				case XmlPullParser.TEXT:
					if (tag != "") {
						// Whether the value is taken is reported through result and resultmsg.
						// This method does not interpret them.
						if (tag.equals("result")) {
							returnData.put(tag, parser.getText());
						}else if (tag.equals("resultmsg")) {
							returnData.put(tag, parser.getText());
						}else if (tag.equals("errorcode")) {
							returnData.put(tag, parser.getText());
						}else if (tag.equals("errormsg")) {
							returnData.put(tag, parser.getText());
						}

					}
					break;
				case XmlPullParser.END_TAG:
					tag = "";
					break;
				}
				parserEvent = parser.next();
			}
		} catch (Exception e) {
			
		} finally {
			try {
				forParse.close();
			} catch (IOException arg1) {
			} catch (NullPointerException e1) { }
		}
		return returnData;
	}
	
	/** 닉네임 중복 여부 호출 */
	public HashMap<String, String> getStatusExistNickName(String nickName)
	{
		// URL
		String requestURL = new String(RosemarySharedData.getRosemarySharedData().ServerBaseURL + "/func/auth.func");
		// request XML
		String requestXML = "<?xml version='1.0' encoding='UTF-8'?>";
		// Same request type as getStatusExistEmail; the server tells the checks apart by checktype
		// alone.
		requestXML += "<com2ushub type='join_check_info' ver='" + Rosemary.getVersionWithAPIType("join_check_info") + "' lang='" + RosemarySharedData.getRosemarySharedData().apiCountryCode  +"'>";
		requestXML += "<checktype>nickname</checktype>";
		// The nickname is escaped, so names containing &, < or quotes reach the server intact.
		requestXML += "<value>" + escapeXml(nickName) + "</value>";
		requestXML += "</com2ushub>";
		
		// Return HashMap
		HashMap<String, String> returnData = new HashMap<String, String>();

    	RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();
		ByteArrayInputStream forParse = null;
		try	{
			// Status words short-circuit before any parsing, leaving result as the only key.
			String responseXML = hubWSPostHttps.post(requestURL, requestXML);
			if (responseXML.equals("offline") || responseXML.equals("timeout") || responseXML.equals("unknownhost")) 
			{
				returnData.put("result", responseXML);
				return returnData;
			}
			forParse = new ByteArrayInputStream(responseXML.getBytes("UTF-8"));
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = null;
			parser = parserCreator.newPullParser();
			parser.setInput(forParse, "UTF-8");
			int parserEvent = parser.getEventType();
			String tag = "";
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					tag = parser.getName();
					if (tag.equals("com2ushub"))
					{
						String _type = parser.getAttributeValue(null, "type");
						returnData.put("type", _type);
						String _version = parser.getAttributeValue(null, "version");
						String _lang = parser.getAttributeValue(null, "lang");
					}
					break;
				case XmlPullParser.TEXT:
					if (tag != "") {
						// Same four-key whitelist as the email check, so callers can read both
						// replies with one routine.
						if (tag.equals("result")) {
							returnData.put(tag, parser.getText());
						}else if (tag.equals("resultmsg")) {
							returnData.put(tag, parser.getText());
						}else if (tag.equals("errorcode")) {
							returnData.put(tag, parser.getText());
						}else if (tag.equals("errormsg")) {
							returnData.put(tag, parser.getText());
						}

					}
					break;
				case XmlPullParser.END_TAG:
					tag = "";
					break;
				}
				parserEvent = parser.next();
			}
		} catch (Exception e) {
			
		} finally {
			try {
				forParse.close();
			} catch (IOException arg1) {
			} catch (NullPointerException e) { }
		}
		return returnData;
	}	

	/**
	 * Looks up the user tied to this device by passing the shared udid to getUserInfoWithUDID.
	 */
	public HashMap<String, String> getUserInfo()
	{
		// The shared udid must already be set; otherwise whatever value the singleton holds is
		// sent.
		return getUserInfoWithUDID(RosemarySharedData.getRosemarySharedData().udid);
	}
	/** 유저 정보 호출 */
	public HashMap<String, String> getUserInfoWithUDID(String udid)
	{
		// URL
		String requestURL = new String(RosemarySharedData.getRosemarySharedData().ServerBaseURL + "/func/auth.func");
		// request XML
		String requestXML = "<?xml version='1.0' encoding='UTF-8'?>";
		// Unlike login, this request carries no game index or app id, only the udid given by the
		// caller.
		requestXML += "<com2ushub type='userinfo' ver='" + Rosemary.getVersionWithAPIType("userinfo") + "' lang='" + RosemarySharedData.getRosemarySharedData().apiCountryCode  +"'>";					

		// Here the udid is escaped because it may come from the caller rather than from the shared
		// settings.
		requestXML += "<udid>" + escapeXml(udid) + "</udid>";
		requestXML += "</com2ushub>";
		
		// Return HashMap
		HashMap<String, String> returnData = new HashMap<String, String>();

    	RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();
		ByteArrayInputStream forParse = null;
		try	{
			String responseXML = hubWSPostHttps.post(requestURL, requestXML);
			if (responseXML.equals("offline") || responseXML.equals("timeout") || responseXML.equals("unknownhost")) 
			{
				returnData.put("result", responseXML);
				return returnData;
			}
			// Reply parsing follows the same tag-tracking loop as the other methods.
			forParse = new ByteArrayInputStream(responseXML.getBytes("UTF-8"));
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = null;
			parser = parserCreator.newPullParser();
			parser.setInput(forParse, "UTF-8");
			int parserEvent = parser.getEventType();
			String tag = "";
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					tag = parser.getName();
					if (tag.equals("com2ushub"))
					{
						String _type = parser.getAttributeValue(null, "type");
						returnData.put("type", _type);
						String _version = parser.getAttributeValue(null, "version");
						String _lang = parser.getAttributeValue(null, "lang");
					}
					break;
				case XmlPullParser.TEXT:
					if (tag != "") {
						if (tag.equals("result")) {
							returnData.put(tag, parser.getText());
						}else if (tag.equals("resultmsg")) {
							returnData.put(tag, parser.getText());
						}else if (tag.equals("nickname")) {
							returnData.put(tag, parser.getText());
						}else if (tag.equals("email")) {
							returnData.put(tag, parser.getText());
						}else if (tag.equals("errorcode")) {
							returnData.put(tag, parser.getText());
						}else if (tag.equals("errormsg")) {
							returnData.put(tag, parser.getText());
						}

					}
					break;
				case XmlPullParser.END_TAG:
					tag = "";
					break;
				}
				parserEvent = parser.next();
			}
		} catch (Exception e) {
			
		} finally {
			try {
				forParse.close();
			} catch (IOException arg1) {
			} catch (NullPointerException e) { }
		}
		return returnData;
	}

	/** 세션키 로그인 */
	public HashMap<String, String> setLoginWithSessionKey(String uid, String did, String sessionKey)
	{
		// URL
		String requestURL = new String(RosemarySharedData.getRosemarySharedData().ServerBaseURL + "/func/auth.func");

		// request XML
		String requestXML = "<?xml version='1.0' encoding='UTF-8'?>";
		// Logs in with an existing uid, did and session key instead of id and password.
		requestXML += "<com2ushub type='sessionkey_login' ver='" + Rosemary.getVersionWithAPIType("sessionkey_login") + "' lang='" + RosemarySharedData.getRosemarySharedData().apiCountryCode  +"'>";
		requestXML += "<gameindex>" + RosemarySharedData.getRosemarySharedData().gameIndex + "</gameindex>";
		// All three identity values are escaped because they come from the caller. A null one is
		// sent as the text null.
		requestXML += "<uid>" + escapeXml(uid) + "</uid>";
		requestXML += "<did>" + escapeXml(did) + "</did>";
		requestXML += "<sessionkey>" + escapeXml(sessionKey) + "</sessionkey>";
		requestXML += "<platform>" + RosemarySharedData.getRosemarySharedData().platform + "</platform>";
		requestXML += "<device>" + RosemarySharedData.getRosemarySharedData().device + "</device>";
		// customdata is sent as the fixed 0 here as well, and appid follows it.
		requestXML += "<customdata>0</customdata>";
		requestXML += "<appid>" + RosemarySharedData.getRosemarySharedData().appid + "</appid>" ;
		requestXML += "</com2ushub>";
		
		// Return HashMap
		HashMap<String, String> returnData = new HashMap<String, String>();

    	RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();
		ByteArrayInputStream forParse = null;
		try	{
			// The reply is handled exactly like a password login reply, including the status-word
			// path.
			String responseXML = hubWSPostHttps.post(requestURL, requestXML);
			if (responseXML.equals("offline") || responseXML.equals("timeout") || responseXML.equals("unknownhost")) 
			{
				returnData.put("result", responseXML);
				return returnData;
			}
			forParse = new ByteArrayInputStream(responseXML.getBytes("UTF-8"));
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = null;
			parser = parserCreator.newPullParser();
			parser.setInput(forParse, "UTF-8");
			int parserEvent = parser.getEventType();
			String tag = "";
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					tag = parser.getName();
					if (tag.equals("com2ushub"))
					{
						String _type = parser.getAttributeValue(null, "type");
						returnData.put("type", _type);
						String _version = parser.getAttributeValue(null, "version");
						String _lang = parser.getAttributeValue(null, "lang");
					}					
					break;
				case XmlPullParser.TEXT:
					if (tag != "")
					{
						// The whitelist matches setLogin's, so a caller can fill one user object
						// from either login path with the same keys.
						if (tag.equals("result"))
							returnData.put(tag, parser.getText());
						else if (tag.equals("resultmsg"))
							returnData.put(tag, parser.getText());
						else if (tag.equals("sessionkey"))
							returnData.put(tag, parser.getText());
						else if (tag.equals("uid"))
							returnData.put(tag, parser.getText());
						else if (tag.equals("did"))
							returnData.put(tag, parser.getText());
						else if (tag.equals("email"))
							returnData.put(tag, parser.getText());
						else if (tag.equals("nickname"))
							returnData.put(tag, parser.getText());
						else if (tag.equals("phonenumber"))
							returnData.put(tag, parser.getText());
						else if (tag.equals("country"))
							returnData.put(tag, parser.getText());
						else if (tag.equals("pubavatar"))
							returnData.put(tag, parser.getText());
						else if (tag.equals("privavatar"))
							returnData.put(tag, parser.getText());
						else if (tag.equals("comment"))
							returnData.put(tag, parser.getText());
						else if (tag.equals("auth"))
							returnData.put(tag, parser.getText());
						else if (tag.equals("cash"))
							returnData.put(tag, parser.getText());
						else if (tag.equals("birthday"))
							returnData.put(tag, parser.getText());
						else if (tag.equals("gender"))
							returnData.put(tag, parser.getText());
						else if (tag.equals("bloodtype"))
							returnData.put(tag, parser.getText());
						else if (tag.equals("customdata"))
							returnData.put(tag, parser.getText());
						else if (tag.equals("market"))
							returnData.put(tag, parser.getText());
						else if (tag.equals("errorcode"))
							returnData.put(tag, parser.getText());
						else if (tag.equals("errormsg"))
							returnData.put(tag, parser.getText());
					}
					break;
				case XmlPullParser.END_TAG:
					tag = "";
					break;
				}
				parserEvent = parser.next();
			}
		} catch (Exception e) {
			
		} finally {
			try {
				forParse.close();
			} catch (IOException arg1) {
			} catch (NullPointerException e) { }
		}
		return returnData;		
	}
	
	/** 세션키 리프레쉬 */
	public HashMap<String, String> setSessionKeyRefresh(CurrentUser user)
	{
		// URL
		String requestURL = new String(RosemarySharedData.getRosemarySharedData().ServerBaseURL + "/func/auth.func");
		// request XML
		String requestXML = "<?xml version='1.0' encoding='UTF-8'?>";
		// Carries the current uid, did and session key so the server can answer with a session key
		// under the sessionkey element.
		requestXML += "<com2ushub type='sessionkey_refresh' ver='" + Rosemary.getVersionWithAPIType("sessionkey_refresh") + "' lang='" + RosemarySharedData.getRosemarySharedData().apiCountryCode  +"'>";
		requestXML += "<gameindex>" + RosemarySharedData.getRosemarySharedData().gameIndex + "</gameindex>";
		// user must be non-null, and its fields are read before the try block, so a null user
		// throws to the caller.
		requestXML += "<uid>" + user.uid + "</uid>";
		requestXML += "<did>" + user.did + "</did>";
		requestXML += "<sessionkey>" + user.sessionkey + "</sessionkey>";
		requestXML += "</com2ushub>";
		
		// Return HashMap
		HashMap<String, String> returnData = new HashMap<String, String>();

    	RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();
		ByteArrayInputStream forParse = null;
		try	{
			String responseXML = hubWSPostHttps.post(requestURL, requestXML);
			if (responseXML.equals("offline") || responseXML.equals("timeout") || responseXML.equals("unknownhost")) 
			{
				returnData.put("result", responseXML);
				return returnData;
			}
			forParse = new ByteArrayInputStream(responseXML.getBytes("UTF-8"));
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = null;
			parser = parserCreator.newPullParser();
			parser.setInput(forParse, "UTF-8");
			int parserEvent = parser.getEventType();
			String tag = "";
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					tag = parser.getName();
					if (tag.equals("com2ushub"))
					{
						String _type = parser.getAttributeValue(null, "type");
						returnData.put("type", _type);
						String _version = parser.getAttributeValue(null, "version");
						String _lang = parser.getAttributeValue(null, "lang");
					}
					break;
				case XmlPullParser.TEXT:
					if (tag != "")
					{
						// Apart from the status keys, only sessionkey is kept from the reply.
						if (tag.equals("result"))
							returnData.put(tag, parser.getText());
						else if (tag.equals("resultmsg"))
							returnData.put(tag, parser.getText());
						else if (tag.equals("sessionkey"))
							returnData.put(tag, parser.getText());
						else if (tag.equals("errorcode"))
							returnData.put(tag, parser.getText());
						else if (tag.equals("errormsg"))
							returnData.put(tag, parser.getText());
					}
					break;
				case XmlPullParser.END_TAG:
					tag = "";
					break;
				}
				parserEvent = parser.next();
			}
		} catch (Exception e) {
			
		} finally {
			try {
				forParse.close();
			} catch (IOException arg1) {
			} catch (NullPointerException e) { }
		}
		return returnData;
	}

	/** 가입하기 */
	public HashMap<String, Object> setJoin(String nickName, String email, String pw, String age)
	{
		// URL
		String requestURL = new String(RosemarySharedData.getRosemarySharedData().ServerBaseURL + "/func/auth.func");
		// request XML
		StringBuilder requestXMLBuilder = new StringBuilder();
		// This method builds with a StringBuilder because one element is appended only under a
		// condition.
		requestXMLBuilder.append("<?xml version='1.0' encoding='UTF-8'?>");
		// Values are Object in this method's map because errorcode and errormsg hold lists rather
		// than single strings.
		requestXMLBuilder.append("<com2ushub type='join' ver='" + Rosemary.getVersionWithAPIType("join") + "' lang='" + RosemarySharedData.getRosemarySharedData().apiCountryCode  +"'>");
		requestXMLBuilder.append("<appid>"+ RosemarySharedData.getRosemarySharedData().appid +"</appid>");
		requestXMLBuilder.append("<gameindex>" + RosemarySharedData.getRosemarySharedData().gameIndex + "</gameindex>");
		// Nickname, email, password and age are caller input and are escaped. A null one is sent
		// as the text null.
		requestXMLBuilder.append("<nickname>" + escapeXml(nickName) + "</nickname>");
		requestXMLBuilder.append("<email>" + escapeXml(email) + "</email>");
		// The password is placed escaped as given, with no Util.getMD5Hash step in this method,
		// unlike setLogin and setTempJoin.
		requestXMLBuilder.append("<password>" + escapeXml(pw) + "</password>");
		requestXMLBuilder.append("<age>" + escapeXml(age) + "</age>");
		// Device identity comes from the shared settings, unescaped, as in setLogin.
		requestXMLBuilder.append("<udid>" + RosemarySharedData.getRosemarySharedData().udid + "</udid>");
		requestXMLBuilder.append("<platform>" + RosemarySharedData.getRosemarySharedData().platform + "</platform>");
		requestXMLBuilder.append("<device>" + RosemarySharedData.getRosemarySharedData().device + "</device>");

		// A tempuid element is added only when TempUser reports an existing account that is not
		// locked. Otherwise the request carries no temporary id at all.
		if(TempUser.getInstance().isExist() && !TempUser.getInstance().isLock())
		{
			requestXMLBuilder.append("<tempuid>" + TempUser.getInstance().getUniqueUserId() + "</tempuid>");
		}
		requestXMLBuilder.append("</com2ushub>");
		
		String requestXML = requestXMLBuilder.toString();
		// Return HashMap
		HashMap<String, Object> returnData = new HashMap<String, Object>();

    	RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();
		ByteArrayInputStream forParse = null;
		try	{
			String responseXML = hubWSPostHttps.post(requestURL, requestXML);
			if (responseXML.equals("offline") || responseXML.equals("timeout") || responseXML.equals("unknownhost")) 
			{
				returnData.put("result", responseXML);
				return returnData;
			}
			forParse = new ByteArrayInputStream(responseXML.getBytes("UTF-8"));
			// Factory and parser creation are chained here, with the same behavior as the two-step
			// form in other methods.
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(forParse, "UTF-8");
			int parserEvent = parser.getEventType();
			String tag = "";
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					tag = parser.getName();
					if (tag.equals("com2ushub"))
					{
						// The root's type attribute is stored exactly as in the other methods.
						String _type = parser.getAttributeValue(null, "type");
						returnData.put("type", _type);
						String _version = parser.getAttributeValue(null, "version");
						String _lang = parser.getAttributeValue(null, "lang");
					}
					else if (tag.equals("errors")){
						// An errors element creates two empty lists, for codes and messages. A
						// second errors element would replace both lists, dropping earlier
						// entries.
						ArrayList<String> errorCodeArr = new ArrayList<String>();
						returnData.put("errorcode", errorCodeArr);
						ArrayList<String> errorMSGArr = new ArrayList<String>();
						returnData.put("errormsg", errorMSGArr);

					}
					else if(tag.equals("error"))
					{
						// Each error element adds its code attribute at the start tag. This relies
						// on an errors element having created the list first; otherwise the get
						// returns null, add throws, and the catch ends parsing.
						@SuppressWarnings("unchecked")
						ArrayList<String> errorCodeArr = (ArrayList<String>)returnData.get("errorcode");
						String code = parser.getAttributeValue(null, "code");
						errorCodeArr.add(code);
					}
					break;
				case XmlPullParser.TEXT:
					if (tag != "") {
						// result and resultmsg are stored as plain strings in the Object map, so
						// callers must cast them back.
						if (tag.equals("result")) {
							returnData.put(tag, parser.getText());
						}else if (tag.equals("resultmsg")) {
							returnData.put(tag, parser.getText());
						}
						else if (tag.equals("error")){
							
							// The message is added at the TEXT event, so codes and messages pair
							// up by index. For example, two errors give codes [c1, c2] and
							// messages [m1, m2]. An error element with no text adds a code but no
							// message, and the lists then differ in length.
							@SuppressWarnings("unchecked")
							ArrayList<String> errorMSGArr = (ArrayList<String>)returnData.get("errormsg");
							errorMSGArr.add(parser.getText());
						}

					}
					break;
				case XmlPullParser.END_TAG:
					tag = "";
					break;
				}
				parserEvent = parser.next();
			}
		} catch (Exception e) {
			
		} finally {
			try {
				forParse.close();
			} catch (IOException arg1) {
			} catch (NullPointerException e) { }
		}
		// If the reply had no errors element, errorcode and errormsg are absent from the map
		// rather than empty lists.
		return returnData;
	}	
	

	/**  회원 추가 정보 넣기 */
	public HashMap<String, String> setJoinAddInfo(String nickName, String pw, String birthday, String gender, String phonenumber, String country, String pubavatar)
	{
		// URL
		String requestURL = new String(RosemarySharedData.getRosemarySharedData().ServerBaseURL + "/func/auth.func"); 
		// request XML
		String requestXML = "<?xml version='1.0' encoding='UTF-8'?>";
		// Sends optional profile fields under the modify_option_info type, with the app id but no
		// game index or device fields.
		requestXML += "<com2ushub type='modify_option_info' ver='" + Rosemary.getVersionWithAPIType("modify_option_info") + "' lang='" + RosemarySharedData.getRosemarySharedData().apiCountryCode  +"'>";
		requestXML += "<appid>"+ RosemarySharedData.getRosemarySharedData().appid +"</appid>";
		// Every caller-supplied field is escaped. A null argument is sent as the text null rather
		// than leaving the element out.
		requestXML += "<nickname>" + escapeXml(nickName) + "</nickname>";
		// The password is escaped and sent as given, with no hashing step in this method.
		requestXML += "<password>" + escapeXml(pw) + "</password>";
		requestXML += "<birthday>" + escapeXml(birthday) + "</birthday>";
		requestXML += "<gender>" + escapeXml(gender) + "</gender>";
		requestXML += "<phonenumber>" + escapeXml(phonenumber) + "</phonenumber>";
		requestXML += "<country>" + escapeXml(country) + "</country>";
		requestXML += "<pubavatar>" + escapeXml(pubavatar) + "</pubavatar>";
		requestXML += "</com2ushub>";
		
		// Return HashMap
		HashMap<String, String> returnData = new HashMap<String, String>();

    	RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();
		ByteArrayInputStream forParse = null;
		try	{
			// Network status words produce a map with result only, as elsewhere.
			String responseXML = hubWSPostHttps.post(requestURL, requestXML);
			if (responseXML.equals("offline") || responseXML.equals("timeout") || responseXML.equals("unknownhost")) 
			{
				returnData.put("result", responseXML);
				return returnData;
			}
			forParse = new ByteArrayInputStream(responseXML.getBytes("UTF-8"));
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = null;
			parser = parserCreator.newPullParser();
			parser.setInput(forParse, "UTF-8");
			int parserEvent = parser.getEventType();
			String tag = "";
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					tag = parser.getName();
					if (tag.equals("com2ushub"))
					{
						String _type = parser.getAttributeValue(null, "type");
						returnData.put("type", _type);
						String _version = parser.getAttributeValue(null, "version");
						String _lang = parser.getAttributeValue(null, "lang");
					}
					break;
				case XmlPullParser.TEXT:
					if (tag != "") {
						// Only the four status keys are kept, so any profile data in the reply is
						// ignored.
						if (tag.equals("result")) {
							returnData.put(tag, parser.getText());
						}else if (tag.equals("resultmsg")) {
							returnData.put(tag, parser.getText());
						}else if (tag.equals("errorcode")) {
							returnData.put(tag, parser.getText());
						}else if (tag.equals("errormsg")) {
							returnData.put(tag, parser.getText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					tag = "";
					break;
				}
				parserEvent = parser.next();
			}
		} catch (Exception e) {
			
		} finally {
			try {
				forParse.close();
			} catch (IOException arg1) {
			} catch (NullPointerException e) { }
		}
		return returnData;
	}	

	/** 임시아이디 발급  */
	public HashMap<String, String> getTempUsername()
	{
		// URL
		String requestURL = new String(RosemarySharedData.getRosemarySharedData().ServerBaseURL + "/func/auth.func");
		// request XML
		String requestXML = "<?xml version='1.0' encoding='UTF-8'?>";
		// Asks for a temporary id for this app and device. Both values come from the shared
		// settings.
		requestXML += "<com2ushub type='temp_username' ver='" + Rosemary.getVersionWithAPIType("temp_username") + "' lang='" + RosemarySharedData.getRosemarySharedData().apiCountryCode  +"'>";
		requestXML += "<appid>" + RosemarySharedData.getRosemarySharedData().appid + "</appid>";
		requestXML += "<udid>" + RosemarySharedData.getRosemarySharedData().udid + "</udid>";
		requestXML += "</com2ushub>";
		
		// Return HashMap
		HashMap<String, String> returnData = new HashMap<String, String>();

    	RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();
		ByteArrayInputStream forParse = null;
		try	{
			// The post and the status-word check are the same as in every other method.
			String responseXML = hubWSPostHttps.post(requestURL, requestXML);
			if (responseXML.equals("offline") || responseXML.equals("timeout") || responseXML.equals("unknownhost")) 
			{
				returnData.put("result", responseXML);
				return returnData;
			}
			forParse = new ByteArrayInputStream(responseXML.getBytes("UTF-8"));
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = null;
			parser = parserCreator.newPullParser();
			parser.setInput(forParse, "UTF-8");
			int parserEvent = parser.getEventType();
			String tag = "";
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					tag = parser.getName();
					if (tag.equals("com2ushub"))
					{
						String _type = parser.getAttributeValue(null, "type");
						returnData.put("type", _type);
						String _version = parser.getAttributeValue(null, "version");
						String _lang = parser.getAttributeValue(null, "lang");
					}
					break;
				case XmlPullParser.TEXT:
					if (tag != "") {
						if (tag.equals("result")) {
							returnData.put(tag, parser.getText());
						}else if (tag.equals("resultmsg")) {
							returnData.put(tag, parser.getText());
						}else if (tag.equals("tempid")) {
							returnData.put(tag, parser.getText());
						}else if (tag.equals("errorcode")) {
							returnData.put(tag, parser.getText());
						}else if (tag.equals("errormsg")) {
							returnData.put(tag, parser.getText());
						}

					}
					break;
				case XmlPullParser.END_TAG:
					tag = "";
					break;
				}
				parserEvent = parser.next();
			}
		} catch (Exception e) {
			
		} finally {
			try {
				forParse.close();
			} catch (IOException arg1) {
			} catch (NullPointerException e) { }
		}
		return returnData;
	}	

	
	/**
	 * Fetches avatar entries grouped by category. The map holds keys, a list of category names in
	 * reply order, plus one list per category name with the text of each pubavatar element in it.
	 * For example, category a with entries x and y gives keys=[a] and a=[x, y].
	 */
	public HashMap<String, Object> getPublicAvatarList()
	{
		// URL
		String requestURL = new String(RosemarySharedData.getRosemarySharedData().ServerBaseURL + "/func/auth.func");
		// request XML
		String requestXML = "<?xml version='1.0' encoding='UTF-8'?>";
		requestXML += "<com2ushub type='public_avatar_list' ver='" + Rosemary.getVersionWithAPIType("public_avatar_list") + "' lang='" + RosemarySharedData.getRosemarySharedData().apiCountryCode  +"'>";
		requestXML += "<appid>" + RosemarySharedData.getRosemarySharedData().appid + "</appid>";
		requestXML += "</com2ushub>";
		
		// Return HashMap
		HashMap<String, Object> returnData = new HashMap<String, Object>();

    	RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();
		ByteArrayInputStream forParse = null;
		try	{
			// On a status word, result is the only entry and keys is not created, so callers must
			// check result before reading keys.
			String responseXML = hubWSPostHttps.post(requestURL, requestXML);
			if (responseXML.equals("offline") || responseXML.equals("timeout") || responseXML.equals("unknownhost")) 
			{
				returnData.put("result", responseXML);
				return returnData;
			}
			forParse = new ByteArrayInputStream(responseXML.getBytes("UTF-8"));
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(forParse, "UTF-8");
			int parserEvent = parser.getEventType();
			String tag = "";
			// urlList always points at the list of the category currently open, so pubavatar text
			// goes to the right group.
			ArrayList<String> urlList = null;
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					tag = parser.getName();
					if (tag.equals("com2ushub"))
					{
						String _type = parser.getAttributeValue(null, "type");
						returnData.put("type", _type);
						String _version = parser.getAttributeValue(null, "version");
						String _lang = parser.getAttributeValue(null, "lang");
						
						// The keys list is created when the root starts, so it exists before any
						// category element adds to it.
						returnData.put("keys", new ArrayList<String>());
					}
					else if (tag.equals("categories")){
						// The total count attribute is only logged through CSHubInternal.log.
						// Nothing in the map records it.
						String totalCount = parser.getAttributeValue(null, "count");
						CSHubInternal.log("mj", "Total Count : "+totalCount);
					}
					else if (tag.equals("category")){
						
						// Category names share the map with type, keys and the status keys, so a
						// category with one of those names replaces that entry.
						String name = parser.getAttributeValue(null, "name");
						String count = parser.getAttributeValue(null, "count");
						CSHubInternal.log("mj", "Name : "+name+" Count : "+count);
						@SuppressWarnings("unchecked")
						ArrayList<String>keys = (ArrayList<String>)returnData.get("keys");
						keys.add(name);
						// A new list is made for each category. A repeated category name replaces
						// the earlier list in the map but adds the name to keys again.
						urlList = new ArrayList<String>(); 
						returnData.put(name, urlList);
					}
					else if (tag.equals("pubavatar"))
					{

					}
					break;
				case XmlPullParser.TEXT:
					if (tag != "") {
						if (tag.equals("result")) {
							returnData.put(tag, parser.getText());
						}else if (tag.equals("resultmsg")) {
							returnData.put(tag, parser.getText());
						}else if (tag.equals("pubavatar")) {
							// Needs a category to have started first. Otherwise urlList is null,
							// add throws, and the catch ends parsing with the entries gathered so
							// far.
							urlList.add(parser.getText());
						}else if (tag.equals("errorcode")) {
							returnData.put(tag, parser.getText());
						}else if (tag.equals("errormsg")) {
							returnData.put(tag, parser.getText());
						}

					}
					break;
				case XmlPullParser.END_TAG:
					tag = "";
					if (parser.getName().equals("category"))
					{
						
					}
					break;
				}
				parserEvent = parser.next();
			}
		} catch (Exception e) {
			
		} finally {
			try {
				forParse.close();
			} catch (IOException arg1) {
			} catch (NullPointerException e) { }
		}
		return returnData;
	}
	
	/**  임시 가입 */
	public HashMap<String, String> setTempJoin(String pw)
	{
		// URL
		String requestURL = new String(RosemarySharedData.getRosemarySharedData().ServerBaseURL + "/func/auth.func");
		// request XML
		String requestXML = "<?xml version='1.0' encoding='UTF-8'?>";
		// Creates a temporary account for this device, sending only a password of the caller's
		// plus shared app, game and device settings.
		requestXML += "<com2ushub type='temp_join' ver='" + Rosemary.getVersionWithAPIType("temp_join") + "' lang='" + RosemarySharedData.getRosemarySharedData().apiCountryCode  +"'>";
		requestXML += "<appid>" + RosemarySharedData.getRosemarySharedData().appid + "</appid>";
		requestXML += "<gameindex>" + RosemarySharedData.getRosemarySharedData().gameIndex + "</gameindex>";
		// As in setLogin, the server gets Util.getMD5Hash of pw's bytes, and a null pw throws
		// before the try block.
		requestXML += "<password>" + Util.getMD5Hash(pw.getBytes()) + "</password>";
		// age is sent as the fixed value 1 and macaddr as an empty element, so neither depends on
		// caller input.
		requestXML += "<age>1</age>";
		requestXML += "<udid>" + RosemarySharedData.getRosemarySharedData().udid + "</udid>";
		requestXML += "<macaddr></macaddr>";
		requestXML += "<platform>" + RosemarySharedData.getRosemarySharedData().platform + "</platform>";
		requestXML += "<device>" + RosemarySharedData.getRosemarySharedData().device + "</device>";
		requestXML += "</com2ushub>";
		
		// Return HashMap
		HashMap<String, String> returnData = new HashMap<String, String>();

    	RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();
		ByteArrayInputStream forParse = null;
		try	{
			// The post and the status-word check are the same as in every other method.
			String responseXML = hubWSPostHttps.post(requestURL, requestXML);
			if (responseXML.equals("offline") || responseXML.equals("timeout") || responseXML.equals("unknownhost")) 
			{
				returnData.put("result", responseXML);
				return returnData;
			}
			forParse = new ByteArrayInputStream(responseXML.getBytes("UTF-8"));
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = null;
			parser = parserCreator.newPullParser();
			parser.setInput(forParse, "UTF-8");
			int parserEvent = parser.getEventType();
			String tag = "";
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					tag = parser.getName();
					if (tag.equals("com2ushub"))
					{
						String _type = parser.getAttributeValue(null, "type");
						returnData.put("type", _type);
						String _version = parser.getAttributeValue(null, "version");
						String _lang = parser.getAttributeValue(null, "lang");
					}					
					break;
				case XmlPullParser.TEXT:
					if (tag != "")
					{
						// From a temporary join reply, only uid and nickname are kept besides the
						// status keys.
						if (tag.equals("result"))
							returnData.put(tag, parser.getText());
						else if (tag.equals("resultmsg"))
							returnData.put(tag, parser.getText());
						else if (tag.equals("uid"))
							returnData.put(tag, parser.getText());
						else if (tag.equals("nickname"))
							returnData.put(tag, parser.getText());
						else if (tag.equals("errorcode"))
							returnData.put(tag, parser.getText());
						else if (tag.equals("errormsg"))
							returnData.put(tag, parser.getText());
					}
					break;
				case XmlPullParser.END_TAG:
					tag = "";
					break;
				}
				parserEvent = parser.next();
			}
		} catch (Exception e) {
			
		} finally {
			try {
				forParse.close();
			} catch (IOException arg1) {
			} catch (NullPointerException e) { }
		}
		// The map may be partial if parsing failed, so uid should be checked before use.
		return returnData;
	}


}
