/*
 * Fetches the featured-games listing from the main server's more-games endpoint, which uses
 * ServerBaseURL rather than the data server's base URL. The single method posts an XML request
 * carrying an app id and a last-update date, then pull-parses the reply. Each game element becomes
 * a RosemaryDataTypeGameItem in the "games" list. Three pipe-separated text elements are turned
 * into lists through Util.
 */
package com.daldavel.hub.rosemary;

import com.daldavel.hub.httpclient.HttpClient;
import com.daldavel.hub.httpclient.RosemaryHttp;
import com.daldavel.hub.util.Util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class RosemaryWSMoregames {

	/**
	 * Returns a map whose "games" list always exists, with "type", status keys and the list keys
	 * added as they appear in the reply.
	 */
	public HashMap<String, Object> getFeaturedInfoWithAppID(final String appID, final String lastupdatedate) {
		String url = RosemarySharedData.getRosemarySharedData().ServerBaseURL + "/func/moregames.func";
		final String request =
			  "<?xml version='1.0' encoding='UTF-8'?>"
			  + "<com2ushub type='featured_info' ver='" + Rosemary.getVersionWithAPIType("featured_info") + "' lang='" + RosemarySharedData.getRosemarySharedData().apiCountryCode + "'>"
			  + "<lastupdatedate>" + lastupdatedate + "</lastupdatedate>"
			  + "<appid>" + appID + "</appid>"
			  + "</com2ushub>";

		//- Hub Data
		HashMap<String, Object> returnData = new HashMap<String, Object>();
		ArrayList<Object> list = new ArrayList<Object>();
		returnData.put("games", list);
		// Holds the game item being built: it is created at the game start tag, filled by the text
		// cases and appended at the game end tag.
		RosemaryDataTypeGameItem gameData = null;

		RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();
		try {
			String responseStr = hubWSPostHttps.post(url, request);
			// A sentinel reply leaves "games" empty and sets "result" to that word.
			if(responseStr.equals("offline") || responseStr.equals("timeout") || responseStr.equals("unknownhost")) {
				returnData.put("result", responseStr);
				return returnData;
			}
			InputStream forParse = new ByteArrayInputStream(responseStr.getBytes("UTF-8"));
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();
			parser.setInput(forParse, "UTF-8");

			int parserEvent = parser.getEventType();
			String tag = "";

			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_DOCUMENT: {
					break;
				}
				case XmlPullParser.START_TAG:
					tag = parser.getName();
					if (tag.equals("com2ushub")) {
						String type = parser.getAttributeValue(null, "type");
						returnData.put("type", type);
						String version = parser.getAttributeValue(null, "version");
						String lang = parser.getAttributeValue(null, "lang");
					}
					else if (tag.equals("game")) {
						// gameindex comes from an attribute; the other fields come from child
						// element text.
						gameData = new RosemaryDataTypeGameItem();
						gameData.gameindex = parser.getAttributeValue(null, "gameindex");
					}
					break;
				case XmlPullParser.TEXT:
					if (tag != "") {
						if (tag.equals("result")) {
							returnData.put(tag, parser.getText());
						}
						else if (tag.equals("resultmsg")) {
							returnData.put(tag, parser.getText());
						}
						else if (tag.equals("largelist")) {
							// The text and the pipe token are passed to
							// Util.stringToArrayListByToken, and its return value is stored under
							// the element name.
							returnData.put(tag, Util.stringToArrayListByToken(parser.getText(), "|"));
						}
						else if (tag.equals("smalllist")) {
							returnData.put(tag, Util.stringToArrayListByToken(parser.getText(), "|"));
						}
						else if (tag.equals("gamelist")) {
							returnData.put(tag, Util.stringToArrayListByToken(parser.getText(), "|"));
						}
						else if (tag.equals("gamename")) {
							// These child elements are read into the current item, so they are
							// expected to appear inside a game element.
							gameData.gamename = parser.getText();
						}
						else if (tag.equals("largeimageurl")) {
							gameData.largeimageurl = parser.getText();
						}
						else if (tag.equals("smallimageurl")) {
							gameData.smallimageurl = parser.getText();
						}
						else if (tag.equals("iconimageurl")) {
							gameData.iconimageurl = parser.getText();
						}
						else if (tag.equals("linkurl")) {
							gameData.linkurl = parser.getText();
						}
						else if (tag.equals("linkmobile")) {
							gameData.linkmobile = parser.getText();
						}
						else if (tag.equals("publisher")) {
							gameData.publisher = parser.getText();
						}
						else if (tag.equals("tag")) {
							gameData.tag = parser.getText();
						}
						else if (tag.equals("paid")) {
							gameData.paid = parser.getText();
						}
						else if (tag.equals("allgame")) {
							gameData.allgame = parser.getText();
						}
						else if (tag.equals("errorcode")) {
							returnData.put(tag, parser.getText());
						}
						else if (tag.equals("errormsg")) {
							returnData.put(tag, parser.getText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// Uses the closing element's own name, because tag may already have been
					// cleared. A fresh item is made at every game start tag, so each list entry is
					// a separate object.
					if (parser.getName().equals("game")) {
						((ArrayList<Object>)returnData.get("games")).add(gameData);
					}
					tag = "";
					break;
				}
				parserEvent = parser.next();
			}
		} catch (Exception e) {
			// Any failure sets "result" to "unknown", overwriting a result read earlier, while the
			// games collected so far stay in the list.
			returnData.put("result", "unknown");
		}

		return returnData;
	}
}
