package com.daldavel.hub.rosemary;

import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.httpclient.HttpClient;
import com.daldavel.hub.httpclient.RosemaryHttp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Presence and update calls of /func/update.func. Each builds an XML request, posts it, and
 * returns the reply's type, result, resultmsg, errorcode and errormsg as a map.
 */
public class RosemaryWSUpdate {

	/*---------------------------------------------------------------
	/func/update.func
	<com2ushub type="status_change" ver="API_VER" lang="KOR">
			<gameindex></gameindex>
			<uid></uid>
			<did></did>
			<sessionkey></sessionkey>
			<status>on | off</status>
	</com2ushub>

	return <com2ushub type="" ver="" lang="">
				<result></result>
				<resultmsg></resultmsg>
				<errorcode></errorcode>
				<errormsg></errormsg>
			</com2ushub>
	---------------------------------------------------------------*/
	/**
	 * Tells the server that the user came online (isConnect) or went offline.
	 */
	public HashMap<String, String> statusChange(CurrentUser currentUser, boolean isConnect) {
		// Built without the XML declaration, which the return line prepends.
		String xml = "<com2ushub type='status_change' ver='" + Rosemary.getVersionWithAPIType("status_change") + "' lang='" + RosemarySharedData.getRosemarySharedData().apiCountryCode + "'>"
				+ "<gameindex>" + RosemarySharedData.getRosemarySharedData().gameIndex + "</gameindex>"
				+ "<uid>" + currentUser.uid + "</uid>"
				+ "<did>" + currentUser.did + "</did>"
				+ "<sessionkey>" + currentUser.sessionkey + "</sessionkey>"
				+ "<status>" + (isConnect ? "on" : "off") + "</status>"
				+ "</com2ushub>";

		return post("<?xml version='1.0' encoding='UTF-8'?>" + xml);
	}

	/*---------------------------------------------------------------
	/func/update.func
	<com2ushub type="update" ver="API_VER" lang="KOR">
			<gameindex></gameindex>
			<uid></uid>
			<did></did>
			<sessionkey></sessionkey>
			<lastupdatedate>yyyy-MM-dd HH:mm:ss</lastupdatedate>
	</com2ushub>

	return as status_change
	---------------------------------------------------------------*/
	/**
	 * Reports the time of the previous update call.
	 */
	public HashMap<String, String> update(CurrentUser currentUser, Date lastUpdateDate) {
		// Locale.US keeps the digits ASCII whatever the device locale; the time is in the default
		// time zone, hours 00 to 23.
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(lastUpdateDate);
		String xml = "<com2ushub type='update' ver='" + Rosemary.getVersionWithAPIType("update") + "' lang='" + RosemarySharedData.getRosemarySharedData().apiCountryCode + "'>"
				+ "<gameindex>" + RosemarySharedData.getRosemarySharedData().gameIndex + "</gameindex>"
				+ "<uid>" + currentUser.uid + "</uid>"
				+ "<did>" + currentUser.did + "</did>"
				+ "<sessionkey>" + currentUser.sessionkey + "</sessionkey>"
				+ "<lastupdatedate>" + date + "</lastupdatedate>"
				+ "</com2ushub>";

		return post("<?xml version='1.0' encoding='UTF-8'?>" + xml);
	}

	/**
	 * A network failure comes back as result "offline"; a parse failure keeps what was read.
	 */
	private HashMap<String, String> post(String xml) {
		// Every call of this class posts to the same endpoint; the type attribute tells them
		// apart.
		String urlStr = RosemarySharedData.getRosemarySharedData().ServerBaseURL + "/func/update.func";

		HashMap<String, String> returnData = new HashMap<String, String>();
		RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();
		ByteArrayInputStream inputStream = null;

		try {
			String resp = hubWSPostHttps.post(urlStr, xml);
			// result is the failure text itself: offline, timeout or unknownhost. It is then the
			// only key.
			if (resp.equals("offline") || resp.equals("timeout") || resp.equals("unknownhost")) {
				returnData.put("result", resp);
			} else {
				inputStream = new ByteArrayInputStream(resp.getBytes("UTF-8"));
				XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
				XmlPullParser parser = parserCreator.newPullParser();
				parser.setInput(inputStream, "UTF-8");

				// Name of the element whose text is awaited; blank outside one.
				String tmp = "";
				int parserEvent = parser.getEventType();
				while (parserEvent != XmlPullParser.END_DOCUMENT) {
					switch (parserEvent) {
						case XmlPullParser.START_TAG:
							tmp = parser.getName();
							if (tmp.equals("com2ushub")) {
								returnData.put("type", parser.getAttributeValue(null, "type"));
							}
							break;
						// Cleared so whitespace after an element is not taken as its text.
						case XmlPullParser.END_TAG:
							tmp = "";
							break;
						case XmlPullParser.TEXT:
							if (tmp.equals("result") || tmp.equals("resultmsg")
									|| tmp.equals("errorcode") || tmp.equals("errormsg")) {
								returnData.put(tmp, parser.getText());
							}
							break;
					}
					parserEvent = parser.next();
				}
			}
		} catch (Exception e) {
			// return whatever has been collected so far
		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (IOException e) {
			}
		}

		// Keys may be missing: a parse failure adds no result key, unlike the game list call.
		return returnData;
	}
}
