/*
 * Sends three account requests to the account endpoint: an info change, a public avatar change and
 * a private avatar change. Each method builds a one-line XML request from the shared configuration
 * and the caller's CurrentUser, then posts it through HttpClient.getRosemaryHttp. The reply comes
 * back as a string map. A reply of offline, timeout or unknownhost is stored under result without
 * parsing. Any other reply is pull-parsed, keeping the root's type attribute and the text of a
 * fixed set of child elements. Exceptions are swallowed, so the map may be partial or empty.
 */
package com.daldavel.hub.rosemary;

import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.httpclient.HttpClient;
import com.daldavel.hub.httpclient.RosemaryHttp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class RosemaryWSAccount {
	
	public static final String avatartype_image = "image";
	public static final String avatartype_url = "url";

	public static final String avatartype_public = "public";	
	
	/**
	 * The map can hold type, result, resultmsg, errorcode and errormsg. A missing key means the
	 * element was absent or parsing stopped before reaching it.
	 */
	public HashMap<String, String> setAccountInfoModify(CurrentUser currentUser, String modifytype, String modifyvalue1, String modifyvalue2) {
		
		// Reads ServerBaseURL at call time, so a useTestServer call made earlier redirects this
		// request.
		String urlStr = RosemarySharedData.getRosemarySharedData().ServerBaseURL + "/func/account.func";
		
		// The values are escaped, so markup characters in them stay text.
		String xml1 = "<com2ushub type='account_info_modify' ver='"+Rosemary.getVersionWithAPIType("account_info_modify")+"' lang='"+ RosemarySharedData.getRosemarySharedData().apiCountryCode +"'>";
		String xml2 = "<gameindex>" + RosemarySharedData.getRosemarySharedData().gameIndex + "</gameindex>";
		String xml3 = "<uid>" + currentUser.uid + "</uid>";
		String xml4 = "<did>" + currentUser.did + "</did>";
		String xml5 = "<sessionkey>" + currentUser.sessionkey + "</sessionkey>";
		String xml6 = "<modifytype>" + RosemaryWSAuth.escapeXml(modifytype) + "</modifytype>";
		String xml7 = "<modifyvalue1>" + RosemaryWSAuth.escapeXml(modifyvalue1) + "</modifyvalue1>";
		String xml8 = "<modifyvalue2>" + RosemaryWSAuth.escapeXml(modifyvalue2) + "</modifyvalue2>";
		// The three remaining modify fields are always sent with the fixed text NOT.
		String xml9 = "<modifyvalue3>NOT</modifyvalue3><modifyvalue4>NOT</modifyvalue4><modifyvalue5>NOT</modifyvalue5></com2ushub>";
		String xml = "<?xml version='1.0' encoding='UTF-8'?>" + xml1 + xml2 + xml3 + xml4 + xml5 + xml6 + xml7 + xml8 + xml9;

		
		HashMap<String, String> returnData = new HashMap<String, String>();
		RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();

		ByteArrayInputStream inputStream = null;

		try {
			String resp = hubWSPostHttps.post(urlStr, xml);
			
			// These three words are compared before any parsing. A null reply would throw here
			// instead, leaving the map empty.
			if(resp.equals("offline") == true || 
					resp.equals("timeout") == true || 
					resp.equals("unknownhost") == true){
				returnData.put("result", resp);
				
			} else{
				
				// Encodes as UTF-8 to match the encoding passed to setInput, so non-ASCII reply
				// text decodes the same way it was encoded.
				inputStream= new ByteArrayInputStream(resp.getBytes("UTF-8"));
				XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
				XmlPullParser parser = parserCreator.newPullParser();
				parser.setInput(inputStream, "UTF-8");

				// tmp names the element whose text is being read: each start tag sets it and each
				// end tag clears it. Example reply "<com2ushub
				// type='x'>\n<result>1</result>\n</com2ushub>": the first newline arrives while
				// tmp is com2ushub, which is not a stored name, so it is ignored. result stores
				// "1". The newline after </result> is skipped because tmp is empty.
				String tmp = "";
				int parserEvent = parser.getEventType();
				while (parserEvent != XmlPullParser.END_DOCUMENT){
					switch(parserEvent){
						case XmlPullParser.START_TAG: 
							
							tmp = parser.getName();
							if(tmp.equals("com2ushub")) {
								String type = parser.getAttributeValue(null, "type");
								// If the root has no type attribute, getAttributeValue returns
								// null and type maps to null.
								returnData.put("type", type);

								@SuppressWarnings("unused")
								String ver = parser.getAttributeValue(null, "version");
								@SuppressWarnings("unused")
								String lang = parser.getAttributeValue(null, "lang");
							}								
							break;
						case XmlPullParser.END_TAG:
							
							tmp= "";
							break;
						case XmlPullParser.TEXT:
							
							if(tmp == "") break; 

							// A repeated element overwrites the earlier value, so the last
							// occurrence wins.
							if(tmp.equals("result"))			returnData.put(tmp, parser.getText());
							else if(tmp.equals("resultmsg"))	returnData.put(tmp, parser.getText());
							else if(tmp.equals("errorcode"))	returnData.put(tmp, parser.getText());
							else if(tmp.equals("errormsg"))		returnData.put(tmp, parser.getText());

							break;
					}
					// If next throws on malformed XML, the catch ends the loop and the keys stored
					// so far are returned.
					parserEvent = parser.next();
				}
			}

		} catch(Exception e) {
			// on any failure, return whatever has been collected so far
		} finally {
			
	        try {
				// inputStream is still null after a sentinel reply or a failure before the stream
				// was built. The NullPointerException catch covers that case.
				inputStream.close();
	        } catch(IOException ioe2) {
	        } catch(NullPointerException npe) {
	        }
			
		}

		return returnData;
	}
		
	/**
	 * The map can hold type, result, pubavatar, privavatar, resultmsg, errorcode and errormsg, so
	 * the caller receives both avatar values from one reply.
	 */
	public HashMap<String, String> publicAvatarModify(CurrentUser currentUser, String pubavatar) {

		String urlStr = RosemarySharedData.getRosemarySharedData().ServerBaseURL + "/func/account.func";
		
		// The ver attribute comes from getVersionWithAPIType, so a map entry for
		// public_avatar_modify changes only this request's version.
		String xml1 = "<com2ushub type='public_avatar_modify' ver='"+Rosemary.getVersionWithAPIType("public_avatar_modify")+"' lang='"+ RosemarySharedData.getRosemarySharedData().apiCountryCode +"'>";
		String xml2 = "<gameindex>" + RosemarySharedData.getRosemarySharedData().gameIndex + "</gameindex>";
		String xml3 = "<uid>" + currentUser.uid + "</uid>";
		String xml4 = "<did>" + currentUser.did + "</did>";
		String xml5 = "<sessionkey>" + currentUser.sessionkey + "</sessionkey>";
		String xml6 = "<pubavatar>" + RosemaryWSAuth.escapeXml(pubavatar) + "</pubavatar>";
		String xml9 = "</com2ushub>";
		String xml = "<?xml version='1.0' encoding='UTF-8'?>" + xml1 + xml2 + xml3 + xml4 + xml5 + xml6 + xml9;

		
		HashMap<String, String> returnData = new HashMap<String, String>();

		RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();
		
		ByteArrayInputStream inputStream = null;

		try {
			String resp = hubWSPostHttps.post(urlStr, xml);
			// A sentinel reply skips parsing, so the map then holds result alone, without type.
			if(resp.equals("offline") == true || 
					resp.equals("timeout") == true || 
					resp.equals("unknownhost") == true){
				returnData.put("result", resp);
				
			} else{
				inputStream= new ByteArrayInputStream(resp.getBytes("UTF-8"));
				XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
				XmlPullParser parser = parserCreator.newPullParser();
				parser.setInput(inputStream, "UTF-8");

				String tmp = "";
				int parserEvent = parser.getEventType();
				while (parserEvent != XmlPullParser.END_DOCUMENT){
					switch(parserEvent){
						case XmlPullParser.START_TAG: 
							
							// Text inside elements that are not listed below, such as uid echoed
							// by the server, never reaches the map.
							tmp = parser.getName();
							if(tmp.equals("com2ushub")) {
								String type = parser.getAttributeValue(null, "type");
								returnData.put("type", type);

								@SuppressWarnings("unused")
								String ver = parser.getAttributeValue(null, "version");
								@SuppressWarnings("unused")
								String lang = parser.getAttributeValue(null, "lang");
							}								
							break;
						case XmlPullParser.END_TAG:
							
							tmp= "";
							break;
						case XmlPullParser.TEXT:
							
							if(tmp == "") break; 

							if(tmp.equals("result"))			returnData.put(tmp, parser.getText());
							else if(tmp.equals("pubavatar"))	returnData.put(tmp, parser.getText());
							else if(tmp.equals("privavatar"))	returnData.put(tmp, parser.getText());
							else if(tmp.equals("resultmsg"))	returnData.put(tmp, parser.getText());
							else if(tmp.equals("errorcode"))	returnData.put(tmp, parser.getText());
							else if(tmp.equals("errormsg"))		returnData.put(tmp, parser.getText());

							break;
					}
					parserEvent = parser.next();
				}
			}

		} catch(Exception e) {
			// on any failure, return whatever has been collected so far
        } finally {
			
            try {
				// Same null-stream case as in setAccountInfoModify.
				inputStream.close();
            } catch(IOException ioe2) {
            } catch(NullPointerException npe) {
	        }
			
		}

		
		return returnData;
	}
		
	
	/**
	 * Sends three escaped caller values alongside the session fields. The map can hold type,
	 * result, privavatar, avatartype, resultmsg, errorcode and errormsg.
	 */
	public HashMap<String, String> privateAvatarModify(CurrentUser currentUser, String avatartype, String avatar, String avatarhash) {

		String urlStr = RosemarySharedData.getRosemarySharedData().ServerBaseURL + "/func/account.func";

		// A map entry for private_avatar_modify in the shared configuration overrides the default
		// version for this request only.
		String xml1 = "<com2ushub type='private_avatar_modify' ver='"+ Rosemary.getVersionWithAPIType("private_avatar_modify") 
									+"' lang='"+ RosemarySharedData.getRosemarySharedData().apiCountryCode +"'>";
		String xml2 = "<gameindex>" + RosemarySharedData.getRosemarySharedData().gameIndex + "</gameindex>";
		String xml3 = "<uid>" + currentUser.uid + "</uid>";
		String xml4 = "<did>" + currentUser.did + "</did>";
		String xml5 = "<sessionkey>" + currentUser.sessionkey + "</sessionkey>";
		String xml6 = "<avatartype>" + RosemaryWSAuth.escapeXml(avatartype) + "</avatartype>";
		String xml7 = "<avatar>" + RosemaryWSAuth.escapeXml(avatar) + "</avatar>";
		String xml8 = "<avatarhash>" + RosemaryWSAuth.escapeXml(avatarhash) + "</avatarhash>";
		String xml9 = "</com2ushub>";
		String xml = "<?xml version='1.0' encoding='UTF-8'?>" + xml1 + xml2 + xml3 + xml4 + xml5 + xml6 + xml7 + xml8 + xml9;

		
		HashMap<String, String> returnData = new HashMap<String, String>();
		RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();

		ByteArrayInputStream inputStream = null;

		try {
			String resp = hubWSPostHttps.post(urlStr, xml);
			// Any reply other than the three words goes to the parser, including an error page. If
			// that page is not XML, parsing throws and the map comes back empty.
			if(resp.equals("offline") == true || 
					resp.equals("timeout") == true || 
					resp.equals("unknownhost") == true){
				returnData.put("result", resp);
				
			} else{
				
				inputStream= new ByteArrayInputStream(resp.getBytes("UTF-8"));
				XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
				XmlPullParser parser = parserCreator.newPullParser();
				parser.setInput(inputStream, "UTF-8");

				String tmp = "";
				int parserEvent = parser.getEventType();
				while (parserEvent != XmlPullParser.END_DOCUMENT){
					switch(parserEvent){
						case XmlPullParser.START_TAG: 
							
							tmp = parser.getName();
							if(tmp.equals("com2ushub")) {
								String type = parser.getAttributeValue(null, "type");
								returnData.put("type", type);

								@SuppressWarnings("unused")
								String ver = parser.getAttributeValue(null, "version");
								@SuppressWarnings("unused")
								String lang = parser.getAttributeValue(null, "lang");
							}									
							break;
						case XmlPullParser.END_TAG:
							
							tmp= "";
							break;
						case XmlPullParser.TEXT:
							
							// Only text events inside a stored element count; whitespace between
							// tags is dropped by the empty-name check.
							if(tmp == "") break; 

							if(tmp.equals("result"))			returnData.put(tmp, parser.getText());
							else if(tmp.equals("privavatar"))	returnData.put(tmp, parser.getText());
							else if(tmp.equals("avatartype"))	returnData.put(tmp, parser.getText());
							else if(tmp.equals("resultmsg"))	returnData.put(tmp, parser.getText());
							else if(tmp.equals("errorcode"))	returnData.put(tmp, parser.getText());
							else if(tmp.equals("errormsg"))		returnData.put(tmp, parser.getText());

							break;
					}
					parserEvent = parser.next();
				}
			}

		} catch(Exception e) {
			// on any failure, return whatever has been collected so far
        } finally {
			
            try {
				// Same null-stream case as in the other two requests.
				inputStream.close();
            } catch(IOException ioe2) {
            } catch(NullPointerException npe) {
	        }
			
		}

		
		return returnData;
	}

}
