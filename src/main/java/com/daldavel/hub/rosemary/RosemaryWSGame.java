package com.daldavel.hub.rosemary;

import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.GameItem;
import com.daldavel.hub.httpclient.HttpClient;
import com.daldavel.hub.httpclient.RosemaryHttp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Game calls of /func/game.func.
 */
public class RosemaryWSGame {

	/*---------------------------------------------------------------
	/func/game.func
	<com2ushub type="user_game_list" ver="API_VER" lang="KOR">
			<gameindex></gameindex>
			<uid></uid>
			<did></did>
			<sessionkey></sessionkey>
			<opponentuid></opponentuid>
			<count>10</count>
			<offset>0</offset>
	</com2ushub>

	return <com2ushub type="" ver="" lang="">
				<result></result>
				<resultmsg></resultmsg>
				<games count="">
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
	/**
	 * One page of the games opponentuid plays: at most count games from offset on. "games" always
	 * holds a list of GameItem, empty on failure; "games_count" is the count attribute, the total.
	 */
	public HashMap<String, Object> userGameList(CurrentUser currentUser, String opponentuid, int count, int offset) {
		String url = RosemarySharedData.getRosemarySharedData().ServerBaseURL + "/func/game.func";
		// The ver attribute is looked up per call type; lang and gameindex come from the shared
		// data.
		String request = "<?xml version='1.0' encoding='UTF-8'?>"
				+ "<com2ushub type='user_game_list' ver='" + Rosemary.getVersionWithAPIType("user_game_list") + "' lang='" + RosemarySharedData.getRosemarySharedData().apiCountryCode + "'>"
				+ "<gameindex>" + RosemarySharedData.getRosemarySharedData().gameIndex + "</gameindex>"
				+ "<uid>" + currentUser.uid + "</uid>"
				+ "<did>" + currentUser.did + "</did>"
				+ "<sessionkey>" + currentUser.sessionkey + "</sessionkey>"
				+ "<opponentuid>" + opponentuid + "</opponentuid>"
				+ "<count>" + count + "</count>"
				+ "<offset>" + offset + "</offset>"
				+ "</com2ushub>";

		HashMap<String, Object> returnData = new HashMap<String, Object>();
		ArrayList<GameItem> games = new ArrayList<GameItem>();
		// Put in before posting, so every return, early or failed, carries a list.
		returnData.put("games", games);
		GameItem game = null;

		RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();
		ByteArrayInputStream forParse = null;
		try {
			String responseStr = hubWSPostHttps.post(url, request);
			// These three replies go out as result without parsing; the map then holds only games
			// and result.
			if (responseStr.equals("offline") || responseStr.equals("timeout") || responseStr.equals("unknownhost")) {
				returnData.put("result", responseStr);
				return returnData;
			}
			forParse = new ByteArrayInputStream(responseStr.getBytes("UTF-8"));
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();
			parser.setInput(forParse, "UTF-8");

			int parserEvent = parser.getEventType();
			// Name of the element whose text is awaited; cleared at each end tag so whitespace
			// between elements is not stored.
			String tag = "";

			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					tag = parser.getName();
					if (tag.equals("com2ushub")) {
						returnData.put("type", parser.getAttributeValue(null, "type"));
					}
					else if (tag.equals("games")) {
						// Stored as the attribute's string, null when the attribute is absent.
						returnData.put("games_count", parser.getAttributeValue(null, "count"));
					}
					else if (tag.equals("game")) {
						game = new GameItem();
						game.gameindex = parser.getAttributeValue(null, "gameindex");
					}
					break;
				case XmlPullParser.TEXT:
					if (tag.equals("result") || tag.equals("resultmsg")
							|| tag.equals("errorcode") || tag.equals("errormsg")) {
						returnData.put(tag, parser.getText());
					}
					else if (tag.equals("gamename")) {
						// game is set only inside a game element; a gamename elsewhere throws, and
						// the catch below sets result to unknown.
						game.gamename = parser.getText();
					}
					else if (tag.equals("publisher")) {
						game.publisher = parser.getText();
					}
					else if (tag.equals("iconimageurl")) {
						game.iconimageurl = parser.getText();
					}
					else if (tag.equals("linkurl")) {
						game.linkurl = parser.getText();
					}
					else if (tag.equals("descriptionurl")) {
						game.descriptionurl = parser.getText();
					}
					break;
				case XmlPullParser.END_TAG:
					if (parser.getName().equals("game")) {
						// A game joins the list at its end tag; games read before a parse failure
						// stay in the list.
						games.add(game);
					}
					tag = "";
					break;
				}
				parserEvent = parser.next();
			}
		} catch (Exception e) {
			// Fields and games read before the failure remain; only result is replaced.
			returnData.put("result", "unknown");
		} finally {
			try {
				if (forParse != null)
					forParse.close();
			} catch (IOException e) {
			}
		}

		return returnData;
	}
}
