/*
 * Implements the client side of a friend service. Each public method builds one XML request whose
 * root `type` attribute names the operation, posts it to /func/friend.func under the base URL held
 * in RosemarySharedData, and turns the XML reply into a HashMap. Every request takes its game
 * index, API country code and per-type version from shared singleton state, and identifies the
 * caller by the uid, did and session key of the CurrentUser passed in. Replies are read in a
 * single XmlPullParser pass. The name of the most recently opened element decides where each text
 * node goes: either a map key of the same name, or a field of a User or GameItem that is appended
 * to a list when its element closes. The "result" key carries the outcome: the server's text, one
 * of the transport words offline, timeout or unknownhost, or "unknown" when anything throws.
 */
package com.daldavel.hub.rosemary;

import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.GameItem;
import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.httpclient.HttpClient;
import com.daldavel.hub.httpclient.RosemaryHttp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds no instance fields, only static constants. Every method reads RosemarySharedData at call
 * time, so one instance serves any number of calls, and each request reflects the shared values
 * current at that moment.
 */
public class RosemaryWSFriend {
	/////////////////////////////////////////////////////////////////
	// friend constants
	/////////////////////////////////////////////////////////////////
	public static final String
	 	requestfrom_google			 		= "google",
		requestfrom_facebook 				= "facebook",
		requestfrom_twitter 				= "twitter",
		requestfrom_addressbook 			= "addressbook",
		requestfrom_invite 					= "invite",
		requestfrom_hubsearch				= "hubsearch",
		requestfrom_hubrelationship			= "hubrelationship:",
		requestfrom_gamerequest 			= "gamerequest";
	/**
	 * Values for the action element that friendRequestAction sends as given. The request layout
	 * above that method lists only accept and deny.
	 */
	public static final String
		action_accept 						= "accept",
		action_deny 						= "deny",
		action_cancel 						= "cancel",
		action_remove 						= "remove" ;
	
	/**
	 * Friend-type names that callers pass as the friendtype argument of friendList. The same words
	 * come back in the friendtype text of replies, which is stored without being checked against
	 * these constants.
	 */
	public static final String
		friendtype_game_friends 			= "game_friends",
		friendtype_other_friends 			= "other_friends",
		friendtype_both 					= "both",
		friendtype_all 						= "all";
	
	// escapes characters that would break the request XML
	private static String escapeXml(String value) {
		// A null value stays null, and the string concatenation in each caller then writes the
		// four letters "null" inside the element. So friendList with a null friendtype sends
		// <friendtype>null</friendtype>.
		if (value == null) return null;
		// The ampersand is replaced first so the entities added for < and > are not escaped a
		// second time. For example, "a<b&c" becomes "a&lt;b&amp;c". Quotes are left alone because
		// every escaped value goes into element content, not into an attribute.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	/////////////////////////////////////////////////////////////////
	// friend 
	/////////////////////////////////////////////////////////////////
	/*---------------------------------------------------------------
	1. 
	/func/friend.func
	<com2ushub
			type="friend_request"
			ver="API_VER"
			lang="KR">
			<gameindex></gameindex>
			<uid></uid>
			<did></did>
			<sessionkey></sessionkey>
			<opponentuid></opponentuid>
			<requestfrom>hubrelationship:follow</requestfrom>	
	</com2ushub>
	
	return <com2ushub type="" ver="" lang="">
				<result>success | error | restricted</result>
				<resultmsg></resultmsg>
				<friend uid="">
				</friend>
				<errorcode></errorcode>
				<errormsg></errormsg>
			</com2ushub>          
	---------------------------------------------------------------*/
	public HashMap<String, String> friendRequest(CurrentUser userobj, String opponentuid, String requestfrom)
	{
		// The map holds only strings. Its keys are "type" (from the root attribute), "uid" (from
		// the friend element) and the names of the recognised text elements. A key whose element
		// is missing or empty in the reply is simply absent, so callers must be ready for a null
		// from get.
		HashMap<String, String> retData = new HashMap<String, String>();
		// All nine methods post to this same path. The server tells the operations apart only by
		// the type attribute on the com2ushub root element built on the next line.
		String targetUrl = RosemarySharedData.getRosemarySharedData().ServerBaseURL+"/func/friend.func";
		// The ver attribute is looked up with the same string as the type attribute, so the
		// operation name appears twice and both places must change together. Attribute values are
		// single-quoted, and escaped values are only ever placed in element content, which is why
		// escapeXml leaves quotes alone.
		String xmlString = "<com2ushub type='friend_request' ver='"+Rosemary.getVersionWithAPIType("friend_request")+"' lang='"+RosemarySharedData.getRosemarySharedData().apiCountryCode+"'>"+
				"<gameindex>"+RosemarySharedData.getRosemarySharedData().gameIndex+"</gameindex>"+
				"<uid>"+userobj.uid+"</uid>"+
				"<did>"+userobj.did+"</did>"+
				"<sessionkey>"+userobj.sessionkey+"</sessionkey>"+
				"<opponentuid>"+escapeXml(opponentuid)+"</opponentuid>"+
				"<requestfrom>"+escapeXml(requestfrom)+"</requestfrom>"+
				"</com2ushub>";
		
		// Prepends the XML declaration naming UTF-8 once the body is complete. The body itself is
		// never reused without it.
		xmlString = "<?xml version='1.0' encoding='UTF-8'?>" + xmlString;
		
	    // The client's post call returns either the reply body or one of three transport words
	    // checked below. It does not throw for those transport conditions.
	    RosemaryHttp hubwsPostHttps = HttpClient.getRosemaryHttp();
	    ByteArrayInputStream resultInputStream = null;
	    try {
	    	// Any exception thrown by the post call itself skips the parse and lands in the catch
	    	// that sets result to "unknown".
	    	String xmlResult = hubwsPostHttps.post(targetUrl, xmlString);
	    	// These three strings stand in for a reply body, and the exact word is copied into
	    	// "result". Callers can then tell a network problem apart from "unknown", which means
	    	// a malformed reply or another exception. If the post call returned null, equals would
	    	// throw here and the result would be "unknown".
	    	if(xmlResult.equals("offline") || xmlResult.equals("timeout") || xmlResult.equals("unknownhost"))
	    	{
	    		retData.put("result",xmlResult);
	    	} else {
	    		resultInputStream = new ByteArrayInputStream(xmlResult.getBytes("UTF-8"));
	    		// A new factory and parser are made on every call, so no parse state carries over
	    		// between calls.
	    		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	    		XmlPullParser parser = factory.newPullParser();
	    		parser.setInput(resultInputStream, "UTF-8");
	    		// The first event is START_DOCUMENT. No case here handles it, so the loop simply
	    		// advances past it.
	    		int eventType = parser.getEventType();
	    		// Holds the name of the most recently opened element, and is set back to this
	    		// literal "" at every closing tag. TEXT events are credited to whatever name it
	    		// holds at that moment.
	    		String curText = "";
	    		while (eventType != XmlPullParser.END_DOCUMENT) {
	    			switch (eventType) {
	    				case XmlPullParser.START_TAG:
	    					// The name is recorded for every element, including ones this method
	    					// ignores. Text inside an unknown element therefore matches no branch
	    					// below and is dropped.
	    					curText = parser.getName();
	    					if (curText.equals("com2ushub")) {
	    						// Only the type attribute of the root is stored, under the key
	    						// "type". It echoes the operation name the server answered.
	    						retData.put("type", parser.getAttributeValue(null, "type"));
		    					String version = parser.getAttributeValue(null, "version");
		    					String lang = parser.getAttributeValue(null, "lang");
	    					}  else if (curText.equals("friend")) {
	    						// The uid attribute of a friend element in the reply goes under
	    						// "uid". It is null when the attribute is absent, because
	    						// getAttributeValue returns null for a missing attribute.
	    						retData.put("uid", parser.getAttributeValue(null, "uid"));
	    	                }
	    					break;
	    				case XmlPullParser.TEXT:
	    					// curText only ever holds the literal "" or a tag name, so this
	    					// identity check is true exactly between a closing tag and the next
	    					// opening tag. Indentation after </result>, for example, is skipped
	    					// before any name is compared.
	    					if (curText == "") break;
	    					// Each recognised element's text is stored under its own tag name. A
	    					// repeated element overwrites the earlier value, and an empty element
	    					// such as <errorcode></errorcode> produces no TEXT event, so its key
	    					// stays absent.
	    					if (curText.equals("result")) {
	    						retData.put(curText, parser.getText());
	    					} 
	    					else if(curText.equals("resultmsg")){
	    						retData.put(curText, parser.getText());
	    					}
	    					else if (curText.equals("opponentuid")) {
	    						retData.put(curText, parser.getText());
	    					} 
	    					else if(curText.equals("friendtype")) {
	    						retData.put(curText, parser.getText());
	    					} 
	    					else if(curText.equals("errorcode")){
	    						retData.put(curText, parser.getText());
	    					} 
	    					else if(curText.equals("errormsg")){
	    						retData.put(curText, parser.getText());
	    					}
	    					break;
	    				case XmlPullParser.END_TAG:
	    					// Clearing the name at each close tag keeps text that follows a closed
	    					// element from being credited to it.
	    					curText = "";
	    					break;
	    			}
	    			// Malformed XML makes next throw an XmlPullParserException. The catch then
	    			// reports "unknown", and keys stored so far remain in the map.
	    			eventType = parser.next();
	    		}
	    	}
	    } catch (Exception e) {
	    	// Catches every exception from posting, encoding, creating the parser or parsing. This
	    	// replaces any "result" already read from the reply, so a broken document that began
	    	// with <result>success</result> is reported as "unknown".
	    	retData.put("result", "unknown");
	    } finally{
	    	// Closing a ByteArrayInputStream has no effect, per the JDK. The NullPointerException
	    	// catch covers the paths where the stream was never created.
	    	try { resultInputStream.close(); }catch(IOException | NullPointerException e) {}
	    }
		// Never null. On every path the map exists and, at worst, holds only "result".
		return retData;
	}
	
	/*---------------------------------------------------------------
	2. 
	/func/friend.func
	<com2ushub
			type="friend_request_list"
			ver="API_VER"
			lang="KR">
			<gameindex></gameindex>
			<uid></uid>
			<did></did>
			<sessionkey></sessionkey>
	</com2ushub>
	
	return <com2ushub type="" ver="" lang="">
				<result>success | error | restricted</result>
				<resultmsg></resultmsg>
				<friendrequests>
					<friendrequest uid="">
						<requestfrom></requestfrom>
						<name></name>
						<pubavatar></pubavatar>
						<privavatar></privavatar>
						<nickname></nickname>
						<comment></comment>
					</friendrequest>
					<friendrequest uid="">
						<requestfrom></requestfrom>
					</friendrequest>
				</friendrequests>
				<errorcode></errorcode>
				<errormsg></errormsg>
			</com2ushub>          
	---------------------------------------------------------------*/
	public HashMap<String, Object> friendRequestList(CurrentUser userobj)
	{
		// Same endpoint as every other operation. The type attribute below selects the
		// pending-request list.
		String targetUrl = RosemarySharedData.getRosemarySharedData().ServerBaseURL+"/func/friend.func";

		// Only the caller's identity is sent. There is no paging, so the reply holds every pending
		// request in one document.
		String xmlString = "<com2ushub type='friend_request_list' ver='"+Rosemary.getVersionWithAPIType("friend_request_list")+"' lang='"+RosemarySharedData.getRosemarySharedData().apiCountryCode+"'>"+
				"<gameindex>"+RosemarySharedData.getRosemarySharedData().gameIndex+"</gameindex>"+
				"<uid>"+userobj.uid+"</uid>"+
				"<did>"+userobj.did+"</did>"+
				"<sessionkey>"+userobj.sessionkey+"</sessionkey>"+
				"</com2ushub>";
		
		xmlString = "<?xml version='1.0' encoding='UTF-8'?>" + xmlString;
        
        // Values are of mixed types: String for scalar keys and an ArrayList of User under
        // "friendrequests". Callers have to cast.
        HashMap<String, Object> retData = new HashMap<String, Object>();

        // The list is placed in the map before the network call. "friendrequests" is therefore
        // present on every path, empty when offline, and holds only the entries completed before a
        // failed parse.
        ArrayList<Object> friendRequests = new ArrayList<Object>();
        retData.put("friendrequests", friendRequests);
        
        RosemaryHttp hubwsPostHttps = HttpClient.getRosemaryHttp();
        ByteArrayInputStream resultInputStream = null;
        // Holds the request currently being filled. A fresh User is assigned at each opening
        // friendrequest, and this same reference is appended when that element closes.
        User obj = null;
        
        try {
        	String xmlResult = hubwsPostHttps.post(targetUrl, xmlString);
        	// Transport words go straight into "result", leaving the list empty.
        	if(xmlResult.equals("offline") || xmlResult.equals("timeout") || xmlResult.equals("unknownhost"))
        	{
        		retData.put("result",xmlResult);
        	} else {
	            resultInputStream = new ByteArrayInputStream(xmlResult.getBytes("UTF-8"));
	            
	            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	            XmlPullParser parser = factory.newPullParser();
	
	            parser.setInput(resultInputStream, "UTF-8");
	            int eventType = parser.getEventType();
	
	            String curText = "";
	
	            while(eventType != XmlPullParser.END_DOCUMENT){
	                switch(eventType){
	                    // START_DOCUMENT is named only to show that it is deliberately ignored.
	                    case XmlPullParser.START_DOCUMENT:
	                        break;
	
	                    case XmlPullParser.START_TAG:
	                    	curText = parser.getName();
	                    	// The root type attribute is the only one taken from com2ushub.
	                    	if( curText.equals("com2ushub") )
	                    	{
	    						retData.put("type", parser.getAttributeValue(null, "type"));
		    					String version = parser.getAttributeValue(null, "version");
		    					String lang = parser.getAttributeValue(null, "lang");
	                    	} 
	                        else if( !curText.equals("friendrequests") && curText.equals("friendrequest"))
	                        {
	                            // The uid comes from the attribute of friendrequest, not from a
	                            // child element. Every child text up to the matching close tag
	                            // fills this object.
	                            obj = new User();
	                            obj.uid = parser.getAttributeValue(null, "uid");
	                        }
	                        break;
	                        
	                    case XmlPullParser.TEXT:
	                    	// Skips text that follows a closing tag, such as line breaks between
	                    	// two friendrequest elements.
	                    	if ( curText == "" ) break;
	                    	
	                    	// There is no depth check here. Any requestfrom, pubavatar,
	                    	// privavatar, nickname, comment or status text goes to the current obj
	                    	// wherever it appears. Such an element before the first friendrequest
	                    	// meets a null obj, and the exception ends as result "unknown". A name
	                    	// element matches no branch and is dropped.
	                    	if( curText.equals("result") )
	                    		retData.put(curText, parser.getText());
	                        else if(curText.equals("resultmsg"))
	                            retData.put(curText, parser.getText());
	                        else if( curText.equals("requestfrom") )
	                            obj.requestfrom = parser.getText();
	                        else if( curText.equals("pubavatar") )
	                            obj.pubavatar = parser.getText();
	                        else if( curText.equals("privavatar") )
	                            obj.privavatar = parser.getText();
	                        else if( curText.equals("nickname") )
	                            obj.nickname = parser.getText();
	                        else if( curText.equals("comment") )
	                            obj.comment = parser.getText();
	                        else if( curText.equals("status") )
	                            obj.status = parser.getText();
	                        else if( curText.equals("errorcode") )
	                            retData.put(curText, parser.getText());
	                        else if( curText.equals("errormsg") )
	                            retData.put(curText, parser.getText());
	                        break;
	                        
	                    case XmlPullParser.END_TAG:
	                        if( parser.getName().equals("friendrequest") )
	                        	((ArrayList<Object>)retData.get("friendrequests")).add(obj);
	                        // Resets after every close tag, including the children of a request,
	                        // so the whitespace between them is ignored.
	                        curText = "";
	                        break;
	                }
	                eventType = parser.next();
	            }
        	}
        } catch (Exception e) {
        	// Entries already appended to "friendrequests" before the failure remain in the list
        	// alongside the "unknown" result.
        	retData.put("result", "unknown");
        } finally{
        	// The stream is null when the reply was a transport word, and the NullPointerException
        	// catch absorbs that case.
        	try{ resultInputStream.close(); }catch(IOException | NullPointerException e){};
        }
        
        // Always carries the "friendrequests" list, possibly empty. "type", "result" and the
        // message keys appear only if the reply held them.
        return retData;
	}
	
	/*---------------------------------------------------------------
	3. 
	/func/friend.func
	<com2ushub
			type="friend_request_action"
			ver="API_VER"
			lang="KR">
			<gameindex></gameindex>
			<uid></uid>
			<did></did>
			<sessionkey></sessionkey>
			<opponentuid></opponentuid>	
			<action>accept | deny</action>
	</com2ushub>
	
	return <com2ushub type="" ver="" lang="">
				<result>success | error | restricted</result>
				<resultmsg></resultmsg>
				<opponentuid></opponentuid>
				<action></action>
				<friendtype>both | game_friends | other_friends</friendtype>
				<errorcode></errorcode>
				<errormsg></errormsg>
			</com2ushub>          
	---------------------------------------------------------------*/
	public HashMap<String, String> friendRequestAction(CurrentUser userobj, String opponentuid, String action)
	{
		// Holds only strings, as in friendRequest. The echoed opponentuid and action let a caller
		// match the reply to the request it made.
		HashMap<String, String> retData = new HashMap<String, String>();
		String targetUrl = RosemarySharedData.getRosemarySharedData().ServerBaseURL+"/func/friend.func";
		
		// The action text is escaped like the uid argument. A caller passing action_accept sends
		// <action>accept</action>.
		String xmlString = "<com2ushub type='friend_request_action' ver='"+Rosemary.getVersionWithAPIType("friend_request_action")+"' lang='"+RosemarySharedData.getRosemarySharedData().apiCountryCode+"'>"+
				"<gameindex>"+RosemarySharedData.getRosemarySharedData().gameIndex+"</gameindex>"+
				"<uid>"+userobj.uid+"</uid>"+
				"<did>"+userobj.did+"</did>"+
				"<sessionkey>"+userobj.sessionkey+"</sessionkey>"+
				"<opponentuid>"+escapeXml(opponentuid)+"</opponentuid>"+
				"<action>"+escapeXml(action)+"</action>"+
				"</com2ushub>";
	
		xmlString = "<?xml version='1.0' encoding='UTF-8'?>" + xmlString;
	
	    RosemaryHttp hubwsPostHttps = HttpClient.getRosemaryHttp();
	    ByteArrayInputStream resultInputStream = null;
	    try {
	    	String xmlResult = hubwsPostHttps.post(targetUrl, xmlString);
	    	// Same transport check as the other methods. Only "result" is set in that case.
	    	if(xmlResult.equals("offline") || xmlResult.equals("timeout") || xmlResult.equals("unknownhost"))
	    	{
	    		retData.put("result",xmlResult);
	    	} else {
	    		resultInputStream = new ByteArrayInputStream(xmlResult.getBytes("UTF-8"));
	    	
	    		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	    		XmlPullParser parser = factory.newPullParser();
	    		parser.setInput(resultInputStream, "UTF-8");
	    		int eventType = parser.getEventType();
	    		String curText = "";
		    		
	    		while (eventType != XmlPullParser.END_DOCUMENT) {
	    			switch (eventType) {
	    				case XmlPullParser.START_TAG:
	    					curText = parser.getName();
	    					// The reply has no nested elements for this action, so the root's type
	    					// attribute is the only attribute read.
	    					if (curText.equals("com2ushub")) {
	    						retData.put("type", parser.getAttributeValue(null, "type"));
	    						String version = parser.getAttributeValue(null, "version");
	    	        			String lang = parser.getAttributeValue(null, "lang");
	    	        		}
	    					break;
	    				case XmlPullParser.TEXT:
	    					// Skips whitespace between the reply's flat child elements.
	    					if (curText == "") break;
	    					
	    					// Seven names are copied verbatim into the map. friendtype tells the
	    					// caller which list the accepted friend now belongs to, with one of
	    					// the values listed in the response layout above.
	    					if (curText.equals("result")) 
	    						retData.put(curText, parser.getText());
	    					else if(curText.equals("resultmsg"))
	    						retData.put(curText, parser.getText());
	    					else if (curText.equals("opponentuid")) 
	    						retData.put(curText, parser.getText());
	    					else if (curText.equals("action")) 
	    						retData.put(curText, parser.getText());
	    					else if(curText.equals("friendtype")) 
	    						retData.put(curText, parser.getText());
	    					else if(curText.equals("errorcode")) 
	    						retData.put(curText, parser.getText());
	    					else if(curText.equals("errormsg")) 
	    						retData.put(curText, parser.getText());
	    					break;
	    				case XmlPullParser.END_TAG:
	    					// Cleared so that whitespace after each flat child element is not
	    					// credited to it.
	    					curText = "";
	    					break;
	    			}
	    			eventType = parser.next();
	    		}
	    	}
	    } catch (Exception e) {
	        // A parse failure after <result> has been read still ends with "unknown" here.
	        retData.put("result", "unknown");
	    } finally{
	    	// Covers a stream that was never created, as on the transport-word path.
	    	try { resultInputStream.close(); }catch(IOException | NullPointerException e) {}
	    }
		// Returns the map with whichever of the seven keys and "type" the reply supplied, or just
		// "result" on failure.
		return retData;
	}
	
	/*---------------------------------------------------------------
	4. 
	/func/friend.func
	<com2ushub
			type="friend_list"
			ver="API_VER"
			lang="KR">
			<gameindex></gameindex>
			<uid></uid>
			<did></did>
			<sessionkey></sessionkey>
			<opponentuid></opponentuid>	
			<count>10</count>
			<offset>0</offset>
			<friendtype>game_friends | other_friends | '' ,null (both:game_friends, other_friends)</friendtype>	
	</com2ushub>
	
	return <com2ushub type="" ver="" lang="">
				<result>success | error | restricted</result>
				<resultmsg></resultmsg>
				<friends game_friends_count="" other_friends_count="">
					<friend uid="">
						<nickname></nickname>
						<pubavatar></pubavatar>
						<privavatar></privavatar>
						<comment></comment>
						<country></country>
						<friendtype>game_friends | other_friends</friendtype>
					</friend>
				</friends>
				<errorcode></errorcode>
				<errormsg></errormsg>
			</com2ushub>          
	---------------------------------------------------------------*/
	public HashMap<String, Object> friendList(CurrentUser userobj, String opponentuid, int count, int offset, String friendtype)
	{
		// The friend list shares the one endpoint. The type attribute on the next line selects it.
		String targetUrl = RosemarySharedData.getRosemarySharedData().ServerBaseURL+"/func/friend.func";
		
		
		// count and offset are written as decimal text, so count 10 and offset 0 give
		// <count>10</count><offset>0</offset>. Negative numbers are sent as given. opponentuid and
		// friendtype are escaped, and null for either becomes the text "null".
		String xmlString = "<com2ushub type='friend_list' ver='"+Rosemary.getVersionWithAPIType("friend_list")+"' lang='"+RosemarySharedData.getRosemarySharedData().apiCountryCode+"'>"+
				"<gameindex>"+RosemarySharedData.getRosemarySharedData().gameIndex+"</gameindex>"+
				"<uid>"+userobj.uid+"</uid>"+
				"<did>"+userobj.did+"</did>"+
				"<sessionkey>"+userobj.sessionkey+"</sessionkey>"+
				"<opponentuid>"+escapeXml(opponentuid)+"</opponentuid>"+
				"<count>"+ String.valueOf(count) +"</count>"+
				"<offset>"+ String.valueOf(offset) +"</offset>"+
				"<friendtype>"+escapeXml(friendtype)+"</friendtype>"+
				"</com2ushub>";
		
		xmlString = "<?xml version='1.0' encoding='UTF-8'?>" + xmlString;
		HashMap<String, Object> retData = new HashMap<String, Object>();

	    // Present in the map before the call, so "friends" exists even when the call is offline or
	    // the parse fails.
	    ArrayList<Object> friends = new ArrayList<Object>();
	    retData.put("friends", friends);
	    // Holds the friend currently being read. It is replaced at every opening friend tag and
	    // appended at its close.
	    User obj = null;
	    
	    RosemaryHttp hubwsPostHttps = HttpClient.getRosemaryHttp();
	    ByteArrayInputStream resultInputStream = null;
	    
	    try {
	    	String xmlResult = hubwsPostHttps.post(targetUrl, xmlString);
	    	// In the transport-word case the map holds only "friends" (empty) and "result".
	    	if(xmlResult.equals("offline") || xmlResult.equals("timeout") || xmlResult.equals("unknownhost"))
	    	{
	    		retData.put("result",xmlResult);
	    	} else {
		    	resultInputStream = new ByteArrayInputStream(xmlResult.getBytes("UTF-8"));
		        
		    	XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		        XmlPullParser parser = factory.newPullParser();
		
		        parser.setInput(resultInputStream, "UTF-8");
		        int eventType = parser.getEventType();
		
		        String curText = "";
		
		        while(eventType != XmlPullParser.END_DOCUMENT){
		            switch(eventType){
		                case XmlPullParser.START_DOCUMENT:
		                    break;
		
		                case XmlPullParser.START_TAG:
		                	curText = parser.getName();
		                	if( curText.equals("com2ushub") ) {
								retData.put("type", parser.getAttributeValue(null, "type"));
		    					String version = parser.getAttributeValue(null, "version");
		    					String lang = parser.getAttributeValue(null, "lang");
		                	} 
		                    else if(curText.equals("friends")) {
		                        // Both totals are kept as the raw attribute strings and are not
		                        // parsed to numbers. A missing attribute stores null under the
		                        // key.
		                        retData.put("game_friends_count", parser.getAttributeValue(null, "game_friends_count"));
		                        retData.put("other_friends_count", parser.getAttributeValue(null, "other_friends_count"));
		                    } 
		                    else if( curText.equals("friend") ) {
		                        // Each friend's uid is its attribute. The text children that
		                        // follow fill the rest of the object.
		                        obj = new User();
		                        obj.uid = parser.getAttributeValue(null, "uid");
		                    }
	                        break;
	
		                case XmlPullParser.TEXT:
	                    	// Skips indentation between sibling elements.
	                    	if ( curText == "" ) break;
	                    	
		                    // Routing here is by name only. opponentuid, result and the message
		                    // fields go to the map, and the per-friend names go to obj. Each
		                    // friend's friendtype therefore lands on User.friendtype, never in the
		                    // map.
		                    if( curText.equals("result") )
		                        retData.put(curText, parser.getText());
		                    else if(curText.equals("resultmsg"))
		                        retData.put(curText, parser.getText());
		                    else if( curText.equals("opponentuid") )
		                        retData.put(curText, parser.getText());
		                    else if( curText.equals("nickname") )
		                        obj.nickname = parser.getText();
		                    else if( curText.equals("pubavatar") )
		                    	obj.pubavatar = parser.getText();
		                    else if( curText.equals("privavatar") )
		                    	obj.privavatar = parser.getText();
	                        else if( curText.equals("comment") )
	                            obj.comment = parser.getText();
		                    else if( curText.equals("country") )
		                    	obj.countryCode = parser.getText();
		                    else if( curText.equals("friendtype") )
		                        obj.friendtype = parser.getText();
		                    else if( curText.equals("errorcode") )
		                        retData.put(curText, parser.getText());
		                    else if( curText.equals("errormsg") )
		                        retData.put(curText, parser.getText());
		                    break;
	
		                case XmlPullParser.END_TAG:
		                    // getName is used because curText still names the last child at this
		                    // point. Each friend appended here is the object created by its own
		                    // opening tag.
		                    if( parser.getName().equals("friend") )
	                            ((ArrayList<Object>)retData.get("friends")).add(obj);
		                    curText = "";
		                    break;
		            }
		            eventType = parser.next();
		        }
	    	}
	    } catch (Exception e) {
	    	// Friends appended before the failure stay in the list, and "result" becomes
	    	// "unknown".
	    	retData.put("result", "unknown");
	    } finally{
	    	try{ resultInputStream.close(); }catch(IOException | NullPointerException e){};
	    }
        
	    // Always includes the "friends" list. Both count keys appear, possibly null, once a
	    // friends element is seen.
	    return retData;
	}
	
	
	/*---------------------------------------------------------------
	5. 
	/func/friend.func
	<com2ushub
			type="friend_profile"
			ver="API_VER"
			lang="KR">
			<gameindex></gameindex>
			<uid></uid>
			<did></did>
			<sessionkey></sessionkey>
			<opponentuid></opponentuid>
			<gamescount>10</gamescount>
			<friendscount>10</friendscount>
	</com2ushub>
	
	return <com2ushub type="" ver="" lang="">
				<result>success | error | restricted</result>
				<resultmsg></resultmsg>
				<opponentuid></opponentuid>
				<nickname></nickname>
				<pubavatar></pubavatar>
				<privavatar></privavatar>
				<comment></comment>
				<country></country>
				<gender></gender>
				<bloodtype></bloodtype>
				<friendtype></friendtype>
				<status>me | both | pending</status>
				<friends count=" ">
					<friend uid="">
						<nickname></nickname>
						<pubavatar></pubavatar>
						<privavatar></privavatar>
						<comment></comment>
						<country></country>
					</friend>
					<friend uid="">
						<nickname></nickname>
						<pubavatar></pubavatar>
						<privavatar></privavatar>
						<comment></comment>
						<country></country>
					</friend>
				</friends>
				<games count="">
					<game gameindex="">
						<gamename></gamename>
						<publisher></publisher>
						<iconimageurl></iconimageurl>
						<linkurl></linkurl>
						<descriptionurl></descriptionurl>
					</game>
					<game gameindex="">
						<gamename></gamename>
						<publisher></publisher>
						<iconimageurl></iconimageurl>
						<linkurl></linkurl>
						<descriptionurl></descriptionurl>
					</game>
					<game gameindex="">
						<gamename></gamename>
						<publisher></publisher>
						<iconimageurl></iconimageurl>
						<linkurl></linkurl>
						<descriptionurl></descriptionurl>
					</game>
				</games>
				<errorcode></errorcode>
				<errormsg></errormsg>
			</com2ushub>          
	---------------------------------------------------------------*/
	public HashMap<String, Object> friendProfile(CurrentUser userobj, String opponentuid, int gamescount, int friendscount)
	{
		// The profile request goes to the shared endpoint, selected by type friend_profile.
		String targetUrl = RosemarySharedData.getRosemarySharedData().ServerBaseURL+"/func/friend.func";
		
		// gamescount and friendscount are written as decimal text, for example
		// <gamescount>10</gamescount>.
		String xmlString = "<com2ushub type='friend_profile' ver='"+Rosemary.getVersionWithAPIType("friend_profile")+"' lang='"+RosemarySharedData.getRosemarySharedData().apiCountryCode+"'>"+
				"<gameindex>"+RosemarySharedData.getRosemarySharedData().gameIndex+"</gameindex>"+
				"<uid>"+userobj.uid+"</uid>"+
				"<did>"+userobj.did+"</did>"+
				"<sessionkey>"+userobj.sessionkey+"</sessionkey>"+
				"<opponentuid>"+escapeXml(opponentuid)+"</opponentuid>"+
				"<gamescount>"+ String.valueOf(gamescount) +"</gamescount>"+
				"<friendscount>"+ String.valueOf(friendscount) +"</friendscount>"+
				"</com2ushub>";
		
		xmlString = "<?xml version='1.0' encoding='UTF-8'?>" + xmlString;
        // Holds strings for the profile fields plus two lists, "friends" of User and "games" of
        // GameItem. Both lists are inserted before the call so they are always present.
        HashMap<String, Object> retData = new HashMap<String, Object>();

        ArrayList<Object> friends = new ArrayList<Object>();
        retData.put("friends", friends);
        ArrayList<Object> games = new ArrayList<Object>();
        retData.put("games", games);
        // Two current objects are filled side by side. obj follows the open friend element and
        // gameobj the open game element, and each is appended at its own close tag.
        User obj = null;
        GameItem gameobj = null;
        
        RosemaryHttp hubwsPostHttps = HttpClient.getRosemaryHttp();
        ByteArrayInputStream resultInputStream = null;
        
        try {
        	String xmlResult = hubwsPostHttps.post(targetUrl, xmlString);
        	if(xmlResult.equals("offline") || xmlResult.equals("timeout") || xmlResult.equals("unknownhost"))
        	{
        		retData.put("result",xmlResult);
        	} else {
	        	resultInputStream = new ByteArrayInputStream(xmlResult.getBytes("UTF-8"));
	            
	        	XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	            XmlPullParser parser = factory.newPullParser();
	
	            parser.setInput(resultInputStream, "UTF-8");
	            int eventType = parser.getEventType();
	
	            String curText = "";
	
	            while(eventType != XmlPullParser.END_DOCUMENT){
	                switch(eventType){
	                    case XmlPullParser.START_DOCUMENT:
	                        break;
	
	                    case XmlPullParser.START_TAG:
	                    	curText = parser.getName();
	                    	if( curText.equals("com2ushub") ) {
	    						retData.put("type", parser.getAttributeValue(null, "type"));
		    					String version = parser.getAttributeValue(null, "version");
		    					String lang = parser.getAttributeValue(null, "lang");
	                    	} 
                            else if(curText.equals("friends")) {
                                // The count attribute of friends is stored as text under
                                // "friends_count". The element name alone would clash with the
                                // list key "friends".
                                retData.put("friends_count", parser.getAttributeValue(null, "count"));
                            }
                            else if( curText.equals("friend") ){
                            	// A new User starts at each friend tag, taking its uid from the
                            	// attribute.
                            	obj = new User();
                                String uid = parser.getAttributeValue(null, "uid");
                            	obj.uid = uid;
                            }
                            else if(curText.equals("games")) {
                                // Stored as "games_count" for the same reason, so the "games" list
                                // key is not replaced.
                                retData.put("games_count", parser.getAttributeValue(null, "count"));
                            }
                            else if( curText.equals("game") ) {
                            	// A new GameItem starts at each game tag. Its gameindex is an
                            	// attribute string.
                            	gameobj = new GameItem();
                                String gameindex = parser.getAttributeValue(null, "gameindex");
                                gameobj.gameindex = gameindex;
                            }
	                        break;

	                    case XmlPullParser.TEXT:
	                    	// Skips text after close tags before any depth test runs.
	                    	if ( curText == "" ) break;
	                    	
	                        // The four status names are tested before depth, so they are taken
	                        // wherever they appear. The depth tests below use the rule that text
	                        // reports the depth of its enclosing element: com2ushub is 1, its
	                        // children 2, friend or game 3, and their children 4. For example,
	                        // text in <nickname> directly under com2ushub has depth 2 and goes to
	                        // the map.
	                        if(curText.equals("result"))
	                            retData.put(curText, parser.getText());
	                        else if(curText.equals("resultmsg"))
	                            retData.put(curText, parser.getText());
	                        else if( curText.equals("errorcode") )
	                            retData.put(curText, parser.getText());
	                        else if( curText.equals("errormsg") )
	                            retData.put(curText, parser.getText());
	                        else if( parser.getDepth() == 2 )
	                        {
	                            // Depth 2 means direct children of com2ushub. These ten profile
	                            // fields go to the map under their own names, so the profile's
	                            // country stays under "country" rather than countryCode. Text at
	                            // depth 3, between a friend's or game's children, matches neither
	                            // branch and is dropped.
	                            if( curText.equals("opponentuid") )
	                                retData.put(curText, parser.getText());
	                            else if( curText.equals("nickname") )
	                                retData.put(curText, parser.getText());
	                            else if( curText.equals("pubavatar") )
	                            	retData.put(curText, parser.getText());
	                            else if( curText.equals("privavatar") )
	                                retData.put(curText, parser.getText());
	                            else if( curText.equals("friendtype") )
	                                retData.put(curText, parser.getText());
	                            else if( curText.equals("status") )
	                                retData.put(curText, parser.getText());
	                            else if( curText.equals("comment") )
	                                retData.put(curText, parser.getText());
	                            else if( curText.equals("country") )
	                                retData.put(curText, parser.getText());
	                            else if( curText.equals("gender") )
	                                retData.put(curText, parser.getText());
	                            else if( curText.equals("bloodtype") )
	                                retData.put(curText, parser.getText());
	                        }
	                        else if( parser.getDepth() == 4 )
	                        {
	                            // Depth 4 means children of a friend or game. The same names
	                            // nickname, pubavatar, comment and country that were top-level
	                            // profile fields at depth 2 here fill obj. For example,
	                            // <friends><friend uid="7"><nickname>A</nickname> sets
	                            // obj.nickname to A. The game names fill gameobj. A friend name
	                            // appearing before any friend tag would meet a null obj, and that
	                            // ends as result "unknown".
	                            if( curText.equals("nickname") )
	                            	obj.nickname = parser.getText();
	                            else if( curText.equals("pubavatar") )
	                                obj.pubavatar = parser.getText();
	                            else if( curText.equals("privavatar") )
	                                obj.privavatar = parser.getText();
	                            else if( curText.equals("comment") )
	                                obj.comment = parser.getText();
	                            else if( curText.equals("country") )
	                            	obj.countryCode= parser.getText();
	                            else if( curText.equals("gamename") )
	                            	gameobj.gamename = parser.getText();
	                            else if( curText.equals("publisher") )
	                            	gameobj.publisher = parser.getText();
	                            else if( curText.equals("iconimageurl") )
	                            	gameobj.iconimageurl = parser.getText();
	                            else if( curText.equals("linkurl") )
	                            	gameobj.linkurl = parser.getText();
	                            else if( curText.equals("descriptionurl") )
	                            	gameobj.descriptionurl = parser.getText();
	                        }
	                        break;
	
	                    case XmlPullParser.END_TAG:
	                        // Each close tag appends only its own kind of object, so a friend and
	                        // a game being read in turn never mix between the two lists.
	                        if( parser.getName().equals("friend") )
	                            ((ArrayList<Object>)retData.get("friends")).add(obj);
	                        else if( parser.getName().equals("game") )
	                            ((ArrayList<Object>)retData.get("games")).add(gameobj);
	                        // Reset after every close tag, including those of depth-4 children.
	                        curText = "";
	                        break;
	                }
	                eventType = parser.next();
	            }
        	}
        } catch (Exception e) {
        	// Both lists keep whatever was appended before the failure.
        	retData.put("result", "unknown");
        } finally{
        	// The stream stays null on the transport-word path, and that NullPointerException is
        	// swallowed here.
        	try{ resultInputStream.close(); }catch(IOException | NullPointerException e){};
        }
        
        // Always carries "friends" and "games". The count keys and profile fields appear only as
        // the reply supplies them.
        return retData;
	}
	
	/*---------------------------------------------------------------
	6. 
	/func/friend.func
	<com2ushub
			type="friend_search"
			ver="API_VER"
			lang="KR">
			<gameindex></gameindex>
			<uid></uid>
			<did></did>
			<sessionkey></sessionkey>
			<requestfrom>google | facebook | twitter | addressbook | invite | hubsearch | gamerequest </requestfrom>
			<keyword></keyword>
	</com2ushub>
	
	return <com2ushub type="" ver="" lang="">
				<result>success | error | restricted</result>
				<resultmsg></resultmsg>
				<requestfrom></requestfrom> // for specific
				<registeredusers>
					<registereduser keyword="" > // if requestfrom:addressbook then keyword attr value is the email
						<uid></uid>
						<nickname></nickname>
						<pubavatar></pubavatar>
						<privavatar></privavatar>
						<comment></comment>
						<status>me | both | pending</status>
					</registereduser>
					<registereduser>
						<uid></uid>
						<nickname></nickname>
						<pubavatar></pubavatar>
						<privavatar></privavatar>
						<comment></comment>
						<status></status>
					</registereduser>
				</registeredusers>
				<errorcode></errorcode>
				<errormsg></errormsg>
			</com2ushub>          
	---------------------------------------------------------------*/
	public HashMap<String, Object> friendSearch(CurrentUser userobj, String requestfrom, String keyword)
	{
		// The search shares the endpoint, with type friend_search.
		String targetUrl = RosemarySharedData.getRosemarySharedData().ServerBaseURL+"/func/friend.func";
		
		// requestfrom and keyword are escaped, so a keyword a&b goes out as a&amp;b and the body
		// stays well-formed XML. The server's matching rules for the keyword are not handled here.
		String xmlString = "<com2ushub type='friend_search' ver='"+Rosemary.getVersionWithAPIType("friend_search")+"' lang='"+RosemarySharedData.getRosemarySharedData().apiCountryCode+"'>"+
				"<gameindex>"+RosemarySharedData.getRosemarySharedData().gameIndex+"</gameindex>"+
				"<uid>"+userobj.uid+"</uid>"+
				"<did>"+userobj.did+"</did>"+
				"<sessionkey>"+userobj.sessionkey+"</sessionkey>"+
				"<requestfrom>"+escapeXml(requestfrom)+"</requestfrom>"+
				"<keyword>"+escapeXml(keyword)+"</keyword>"+
				"</com2ushub>";
		
		xmlString = "<?xml version='1.0' encoding='UTF-8'?>" + xmlString;
		
        // Holds strings plus the "registeredusers" list of User, which is inserted before the call
        // so it is always present.
        HashMap<String, Object> retData = new HashMap<String, Object>();
        
        ArrayList<Object> registeredusers = new ArrayList<Object>();
        retData.put("registeredusers", registeredusers);
        // The user currently being read. It is replaced at each registereduser tag and appended at
        // its close.
        User obj = null;
        
        RosemaryHttp hubwsPostHttps = HttpClient.getRosemaryHttp();
        ByteArrayInputStream resultInputStream = null;
        
        try {
        	String xmlResult = hubwsPostHttps.post(targetUrl, xmlString);
        	// An offline result leaves "registeredusers" empty.
        	if(xmlResult.equals("offline") || xmlResult.equals("timeout") || xmlResult.equals("unknownhost"))
        	{
        		retData.put("result",xmlResult);
        	} else {
	        	resultInputStream = new ByteArrayInputStream(xmlResult.getBytes("UTF-8"));
	            
	        	XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	            XmlPullParser parser = factory.newPullParser();
	
	            parser.setInput(resultInputStream, "UTF-8");
	            int eventType = parser.getEventType();
	
	            String curText = "";
	
	            while(eventType != XmlPullParser.END_DOCUMENT){
	                switch(eventType){
	                    case XmlPullParser.START_DOCUMENT:
	                        break;
	
	                    case XmlPullParser.START_TAG:
	                    	curText = parser.getName();

		                	// Only the type attribute of the root is kept.
		                	if( curText.equals("com2ushub") ) {
	    						retData.put("type", parser.getAttributeValue(null, "type"));
		    					String version = parser.getAttributeValue(null, "version");
		    					String lang = parser.getAttributeValue(null, "lang");
	                    	} 
	                        else if( !curText.equals("registeredusers") && curText.equals("registereduser")) {
	                            // Unlike the friend lists, the uid here arrives as child text, not
	                            // as an attribute, so it is set later by the depth-4 branch.
	                            obj = new User();
	                            // Read for every matched user. The condition below decides whether
	                            // the value is kept.
	                            String matchedKeyword = parser.getAttributeValue(null, "keyword");

	                            // The keyword attribute is kept for address-book searches, where
	                            // it holds the matched email, and for Twitter searches, where it
	                            // holds the matched Twitter id (kept in email too, as the screens
	                            // match it there). For other sources it is read and dropped. A null
	                            // requestfrom would throw here, and the catch below then reports
	                            // result "unknown".
	                            if(requestfrom.equals("addressbook") || requestfrom.equals("twitter"))
	                            	obj.email = matchedKeyword;
	                        }
	                        break;
	
	                    case XmlPullParser.TEXT:
	                    	// Skips indentation after a closed element.
	                    	if ( curText == "" ) break;
	                    	
	                        // result, resultmsg and requestfrom are tested first and taken at any
	                        // depth. The depth-4 block then takes every text inside a
	                        // registereduser (com2ushub 1, registeredusers 2, registereduser 3).
	                        // errorcode and errormsg are tested only after that block, so they are
	                        // recorded when they appear outside depth 4.
	                        if( curText.equals("result") )
	                            retData.put(curText, parser.getText());
	                        else if(curText.equals("resultmsg"))
	                            retData.put(curText, parser.getText());
	                        else if( curText.equals("requestfrom") )
	                        	retData.put(curText, parser.getText());
	                        else if( parser.getDepth() == 4 )
	                        {
	                            // Text inside a registereduser is routed here. Names not listed,
	                            // including an errorcode at this depth, are dropped because this
	                            // block catches all depth-4 text.
	                            if( curText.equals("uid") )
	                                obj.uid = parser.getText();
	                            else if( curText.equals("nickname") )
	                                obj.nickname = parser.getText();
	                            else if( curText.equals("pubavatar") )
	                            	obj.pubavatar = parser.getText();
	                            else if( curText.equals("privavatar") )
	                            	obj.privavatar = parser.getText();
	                            else if( curText.equals("comment") )
	                            	obj.comment = parser.getText();
	                            else if( curText.equals("status") )
	                            	obj.status = parser.getText();
	                        }
	                        else if( curText.equals("errorcode") )
	                            retData.put(curText, parser.getText());
	                        else if( curText.equals("errormsg") )
	                            retData.put(curText, parser.getText());
	                        break;
	
	                    case XmlPullParser.END_TAG:
	                        // Appends the object begun at the matching opening tag. getName is
	                        // needed because curText still names the last child.
	                        if( parser.getName().equals("registereduser") )
	                            ((ArrayList<Object>)retData.get("registeredusers")).add(obj);
	                        // Cleared at every close tag, so whitespace between users is skipped.
	                        curText = "";
	                        break;
	                }
	                eventType = parser.next();
	            }
        	}
        } catch (Exception e) {
            // Users appended before the failure stay in the list.
            retData.put("result", "unknown");
        } finally{
        	// Absorbs the null stream left by the transport-word path.
        	try{ resultInputStream.close(); }catch(IOException | NullPointerException e) {};
        }
		// Always holds "registeredusers". The email field of each User is set only for addressbook
		// and twitter searches.
		return retData;
	}
	
	/*---------------------------------------------------------------
	7. 
	/func/friend.func
	<com2ushub
			type="friend_request_invite"
			ver="API_VER"
			lang="KR">
			<gameindex></gameindex>
			<uid></uid>
			<did></did>
			<sessionkey></sessionkey>
			<email></email>
	</com2ushub>
	
	return <com2ushub type="" ver="" lang="">
				<result>success | error | restricted</result>
				<resultmsg></resultmsg>
				<errorcode></errorcode>
				<errormsg></errormsg>
			</com2ushub>          
	---------------------------------------------------------------*/
	public HashMap<String, String> friendRequestInvite(CurrentUser userobj, String email)
	{
		// Holds only strings. This reply carries no data beyond its status and message.
		HashMap<String, String> retData = new HashMap<String, String>();
		String targetUrl = RosemarySharedData.getRosemarySharedData().ServerBaseURL+"/func/friend.func";
		
		// The email is escaped into element content. A null email is sent as the text "null".
		String xmlString = "<com2ushub type='friend_request_invite' ver='"+Rosemary.getVersionWithAPIType("friend_request_invite")+"' lang='"+RosemarySharedData.getRosemarySharedData().apiCountryCode+"'>"+
				"<gameindex>"+RosemarySharedData.getRosemarySharedData().gameIndex+"</gameindex>"+
				"<uid>"+userobj.uid+"</uid>"+
				"<did>"+userobj.did+"</did>"+
				"<sessionkey>"+userobj.sessionkey+"</sessionkey>"+
				"<email>"+escapeXml(email)+"</email>"+
				"</com2ushub>";
		
		xmlString = "<?xml version='1.0' encoding='UTF-8'?>" + xmlString;
		
	    RosemaryHttp hubwsPostHttps = HttpClient.getRosemaryHttp();
	    ByteArrayInputStream resultInputStream = null;
	    
	    try {
	    	String xmlResult = hubwsPostHttps.post(targetUrl, xmlString);
	    	// Transport words become the whole result.
	    	if(xmlResult.equals("offline") || xmlResult.equals("timeout") || xmlResult.equals("unknownhost"))
	    	{
	    		retData.put("result",xmlResult);
	    	} else {
	    		resultInputStream = new ByteArrayInputStream(xmlResult.getBytes("UTF-8"));
	    	
	    		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	    		XmlPullParser parser = factory.newPullParser();
	    		parser.setInput(resultInputStream, "UTF-8");
	    		int eventType = parser.getEventType();
	    		String curText = "";
	    		while (eventType != XmlPullParser.END_DOCUMENT) {
	    			switch (eventType) {
	    				case XmlPullParser.START_TAG:
	    					curText = parser.getName();

	    					// Records the root type. The reply has no other attributes of
	    					// interest.
	    					if (curText.equals("com2ushub")) {
	    						retData.put("type", parser.getAttributeValue(null, "type"));
		    					String version = parser.getAttributeValue(null, "version");
		    					String lang = parser.getAttributeValue(null, "lang");
	                    	}
	    					break;
	    				case XmlPullParser.TEXT:
	    					// Skips whitespace between the four flat status elements.
	    					if (curText == "") break;
	    					
	    					// Only the four status names are recognised. Anything else in the
	    					// reply is dropped.
	    					if (curText.equals("result")) 
	    						retData.put(curText, parser.getText());
	    					else if(curText.equals("resultmsg"))
	    						retData.put(curText, parser.getText());
	    					else if(curText.equals("errorcode")) 
	    						retData.put(curText, parser.getText());
	    					else if(curText.equals("errormsg")) 
	    						retData.put(curText, parser.getText());
	    					break;
	    				case XmlPullParser.END_TAG:
	    					// Reset so that text after a closing tag is not credited to it.
	    					curText = "";
	    					break;
	    			}
	    			eventType = parser.next();
	    		}
	    	}
	    } catch (Exception e) {
	    	// Any exception replaces an already-read result with "unknown".
	    	retData.put("result", "unknown");
	    } finally{
	    	// The stream is null if the reply was a transport word.
	    	try{ resultInputStream.close(); }catch(IOException | NullPointerException e) {};
	    }
		// Returns "type" plus whichever status keys appeared, or only "result" on failure.
		return retData;
	}
	
	/*---------------------------------------------------------------
	8. 
	/func/friend.func
	<com2ushub
			type="game_friend_list"
			ver="API_VER"
			lang="KR">
			<gameindex></gameindex>
			<uid></uid>
			<did></did>
			<sessionkey></sessionkey>
			<count>10</count>
			<offset>0</offset>
			<gameitem></gameitem>
	</com2ushub>
	
	return <com2ushub type="" ver="" lang="">
				<result>success | error | restricted</result>
				<resultmsg></resultmsg>
				<friends count="">
					<friend uid="">
						<nickname></nickname>
						<pubavatar></pubavatar>
						<privavatar></privavatar>
						<comment></comment>
						<country></country>
					</friend>
				</friends>
				<errorcode></errorcode>
				<errormsg></errormsg>
			</com2ushub>          
	---------------------------------------------------------------*/	
	public HashMap<String, Object> gameFriendList(CurrentUser userobj, int count, int offset, String gameitem)
	{
		// The per-game friend list shares the endpoint, with type game_friend_list.
		String targetUrl = RosemarySharedData.getRosemarySharedData().ServerBaseURL+"/func/friend.func";
		
		// count and offset are sent as decimal text, as in friendList. gameitem is escaped into
		// its own element.
		String xmlString = "<com2ushub type='game_friend_list' ver='"+Rosemary.getVersionWithAPIType("game_friend_list")+"' lang='"+RosemarySharedData.getRosemarySharedData().apiCountryCode+"'>"+
				"<gameindex>"+RosemarySharedData.getRosemarySharedData().gameIndex+"</gameindex>"+
				"<uid>"+userobj.uid+"</uid>"+
				"<did>"+userobj.did+"</did>"+
				"<sessionkey>"+userobj.sessionkey+"</sessionkey>"+
				"<count>"+ String.valueOf(count) +"</count>"+
				"<offset>"+ String.valueOf(offset) +"</offset>" +
				"<gameitem>"+escapeXml(gameitem)+"</gameitem>"+
				"</com2ushub>";
		
		xmlString = "<?xml version='1.0' encoding='UTF-8'?>" + xmlString;
        // Holds strings plus the "friends" list, which is inserted before the call so it exists on
        // every path.
        HashMap<String, Object> retData = new HashMap<String, Object>();

        ArrayList<Object> friends = new ArrayList<Object>();
        retData.put("friends", friends);
        // The friend being read. It is replaced at each opening friend tag.
        User obj = null;
        
        RosemaryHttp hubwsPostHttps = HttpClient.getRosemaryHttp();
        ByteArrayInputStream resultInputStream = null;
        
        try {
        	String xmlResult = hubwsPostHttps.post(targetUrl, xmlString);
        	// In the transport-word case "friends" stays empty.
        	if(xmlResult.equals("offline") || xmlResult.equals("timeout") || xmlResult.equals("unknownhost"))
        	{
        		retData.put("result",xmlResult);
        	} else {
	        	resultInputStream = new ByteArrayInputStream(xmlResult.getBytes("UTF-8"));
	            
	        	XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	            XmlPullParser parser = factory.newPullParser();
	
	            parser.setInput(resultInputStream, "UTF-8");
	            int eventType = parser.getEventType();
	
	            String curText = "";

	            while(eventType != XmlPullParser.END_DOCUMENT){
	                switch(eventType){
	                    case XmlPullParser.START_DOCUMENT:
	                        break;
	
	                    case XmlPullParser.START_TAG:
	                    	curText = parser.getName();
	                    	
	                    	if( curText.equals("com2ushub") ) {
	    						retData.put("type", parser.getAttributeValue(null, "type"));
		    					String version = parser.getAttributeValue(null, "version");
		    					String lang = parser.getAttributeValue(null, "lang");
		                	} 
	                        else if(curText.equals("friends")) {
	                            // The count attribute is kept as text under "friends_count" so
	                            // that it cannot collide with the "friends" list key.
	                            retData.put("friends_count", parser.getAttributeValue(null, "count"));
	                        }
	                        else if( curText.equals("friend") ){
	                        	// The uid comes from the friend tag's attribute. The children fill
	                        	// the rest at depth 4.
	                        	obj = new User();
                                String uid = parser.getAttributeValue(null, "uid");
                                obj.uid = uid;
	                        }
	                        break;
	
	                    case XmlPullParser.TEXT:
	                    	// Skips text after close tags.
	                    	if ( curText == "" ) break;

	                    	// result and resultmsg are taken at any depth. Depth 4 covers the
	                    	// children of friend (com2ushub 1, friends 2, friend 3). errorcode and
	                    	// errormsg are tested after that block, so they are recorded only
	                    	// outside depth 4.
	                    	if( curText.equals("result") )
	                            retData.put(curText, parser.getText());
	                        else if(curText.equals("resultmsg"))
	                            retData.put(curText, parser.getText());
	                        else if( parser.getDepth() == 4 )
	                        {
	                            // Five friend fields are filled from depth-4 text, with country
	                            // going into countryCode. Other names at this depth are dropped.
	                            if( curText.equals("nickname") )
	                            	obj.nickname = parser.getText();
	                            else if( curText.equals("pubavatar") )
	                            	obj.pubavatar = parser.getText();
	                            else if( curText.equals("privavatar") )
	                            	obj.privavatar = parser.getText();
	                            else if( curText.equals("comment") )
	                            	obj.comment = parser.getText();
	                            else if( curText.equals("country") )
	                            	obj.countryCode = parser.getText();
	                        }
	                        else if( curText.equals("errorcode") )
	                            retData.put(curText, parser.getText());
	                        else if( curText.equals("errormsg") )
	                            retData.put(curText, parser.getText());
	                        break;

	                    case XmlPullParser.END_TAG:
	                        // getName identifies the closing friend, because curText at this point
	                        // names its last child.
	                        if( parser.getName().equals("friend") )
	                            ((ArrayList<Object>)retData.get("friends")).add(obj);
	                        curText = "";
	                        break;
	                }
	                eventType = parser.next();
	            }
        	}
        } catch (Exception e) {
        	// Friends already appended remain in the list next to the "unknown" result.
        	retData.put("result", "unknown");
        } finally{
        	// The stream is never created when the post call returns a transport word.
        	try{ resultInputStream.close(); }catch(IOException | NullPointerException e) {};
        }
		// Always holds "friends". "friends_count" appears once a friends element was seen.
		return retData;
	}

	/*---------------------------------------------------------------
	9. 
	/func/friend.func
	<com2ushub
			type="friend_register_account"
			ver="API_VER"
			lang="KR">
			<gameindex></gameindex>
			<uid></uid>
			<did></did>
			<sessionkey></sessionkey>
			<account></account>
			<requestfrom></requestfrom>
	</com2ushub>
	
	return <com2ushub type="" ver="" lang="">
				<result>success | error | restricted</result>
				<resultmsg></resultmsg>
				<errorcode></errorcode>
				<errormsg></errormsg>
			</com2ushub>          
	---------------------------------------------------------------*/
	public HashMap<String, Object> friendRegisterAccount(CurrentUser userobj, String account, String requestfrom)
	{
		// Account registration shares the endpoint, with type friend_register_account.
		String targetUrl = RosemarySharedData.getRosemarySharedData().ServerBaseURL+"/func/friend.func";
		
		// account and requestfrom are both escaped. requestfrom would normally be one of the
		// requestfrom constants, such as "facebook".
		String xmlString = "<com2ushub type='friend_register_account' ver='"+Rosemary.getVersionWithAPIType("friend_register_account")+"' lang='"+RosemarySharedData.getRosemarySharedData().apiCountryCode+"'>"+
				"<gameindex>"+RosemarySharedData.getRosemarySharedData().gameIndex+"</gameindex>"+
				"<uid>"+userobj.uid+"</uid>"+
				"<did>"+userobj.did+"</did>"+
				"<sessionkey>"+userobj.sessionkey+"</sessionkey>"+
				"<account>"+escapeXml(account)+"</account>" +
				"<requestfrom>"+escapeXml(requestfrom)+"</requestfrom>"+
				"</com2ushub>";
		
		xmlString = "<?xml version='1.0' encoding='UTF-8'?>" + xmlString;
		
        // Declared with Object values although only strings are stored here.
        HashMap<String, Object> retData = new HashMap<String, Object>();
        
        RosemaryHttp hubwsPostHttps = HttpClient.getRosemaryHttp();
        ByteArrayInputStream resultInputStream = null;
        
        try {
        	String xmlResult = hubwsPostHttps.post(targetUrl, xmlString);
        	// Transport words are stored directly as the result.
        	if(xmlResult.equals("offline") || xmlResult.equals("timeout") || xmlResult.equals("unknownhost"))
        	{
        		retData.put("result",xmlResult);
        	} else {
	        	resultInputStream = new ByteArrayInputStream(xmlResult.getBytes("UTF-8"));
	            
	        	XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	            XmlPullParser parser = factory.newPullParser();
	
	            parser.setInput(resultInputStream, "UTF-8");
	            int eventType = parser.getEventType();
	
	            String curText = "";
	
	            while(eventType != XmlPullParser.END_DOCUMENT){
	                switch(eventType){
	                    case XmlPullParser.START_DOCUMENT:
	                        break;
	
	                    case XmlPullParser.START_TAG:
	                    	curText = parser.getName();
	                    	
	                    	// Only the root's type attribute is read. The reply has no nested
	                    	// data.
	                    	if( curText.equals("com2ushub") ) {
	    						retData.put("type", parser.getAttributeValue(null, "type"));
		    					String version = parser.getAttributeValue(null, "version");
		    					String lang = parser.getAttributeValue(null, "lang");
		                	}
	                        break;
	
	                    case XmlPullParser.TEXT:
	                    	if ( curText == "" ) break;
	                    	
	                        // The four status elements are copied under their own names. Other
	                        // elements are ignored.
	                        if( curText.equals("result") )
	                            retData.put(curText, parser.getText());
	                        else if(curText.equals("resultmsg"))
	                            retData.put(curText, parser.getText());
	                        else if( curText.equals("errorcode") )
	                            retData.put(curText, parser.getText());
	                        else if( curText.equals("errormsg") )
	                            retData.put(curText, parser.getText());
	                        break;

	                    case XmlPullParser.END_TAG:
	                        // Cleared after each close tag so trailing whitespace is skipped.
	                        curText = "";
	                        break;
	                }
	                eventType = parser.next();
	            }
        	}
        } catch (Exception e) {
        	// Any exception, including a malformed reply, reports "unknown".
        	retData.put("result", "unknown");
        } finally{
        	try{ resultInputStream.close(); }catch(IOException | NullPointerException e) {};
        }
        
		// Returns "type" and the status keys the reply supplied, or just "result" on failure.
		return retData;
	}
}
