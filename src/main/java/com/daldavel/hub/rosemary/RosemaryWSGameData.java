/*
 * Backs up and restores game data through one data-server endpoint, using five request types: a
 * check, an upload, an upload confirm, a download and a download confirm. Each method reads the
 * base URL, country code and game index from the RosemarySharedData singleton and gets the
 * per-type API version from Rosemary. It builds the XML request by string concatenation, posts it
 * with the shared RosemaryHttp client and pull-parses the reply into a map keyed by element name.
 * The same `tag` variable in each parse loop decides which element a piece of text belongs to.
 */
package com.daldavel.hub.rosemary;

import com.daldavel.hub.httpclient.HttpClient;
import com.daldavel.hub.httpclient.RosemaryHttp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class RosemaryWSGameData {

    /**
     * Asks the server which backups exist for the user. The returned map always holds "idList" and
     * "dateList", and can also hold "type", "count", "result", "resultmsg", "errorcode" and
     * "errormsg". The two lists fill in document order, so index i of one lines up with index i of
     * the other only when the reply has exactly one date for each data element.
     */
    public HashMap<String, Object> checkGameData(final String uniqueUserId) {
        // All five methods post to this same URL; the server tells them apart by the type
        // attribute of the root element.
        String url = RosemarySharedData.getRosemarySharedData().DataServerBaseURL + "/func/ext_dm_device_change.func";
        // uniqueUserId is pasted into the markup unescaped, so it must not contain characters such
        // as < or & or the request will not be well-formed XML.
        final String request =
              "<?xml version='1.0' encoding='UTF-8'?>"
            + "<com2ushub type='dc_backup_check' ver='" + Rosemary.getVersionWithAPIType("dc_backup_check") + "' lang='" + RosemarySharedData.getRosemarySharedData().apiCountryCode + "'>"
            + "<gameindex>" + RosemarySharedData.getRosemarySharedData().gameIndex + "</gameindex>"
            + "<uid>" + uniqueUserId + "</uid>"
            + "</com2ushub>";

        //- Response List
        HashMap<String, Object> returnData = new HashMap<String, Object>();
        // Both lists go into the map before any network work, so callers can read them even on the
        // offline, timeout and failure paths.
        ArrayList<String> idList = new ArrayList<String>();
        ArrayList<String> dateList = new ArrayList<String>();
        returnData.put("idList", idList);
        returnData.put("dateList", dateList);

        RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();
        ByteArrayInputStream forParse = null;
        try {
            // Connection problems come back as sentinel strings instead of exceptions.
            String responseStr = hubWSPostHttps.post(url, request);
            // For a sentinel, parsing is skipped and "result" holds that word, for example
            // "timeout". No other key is set, so the lists stay empty.
            if(responseStr.equals("offline") || responseStr.equals("timeout") || responseStr.equals("unknownhost")) {
                returnData.put("result", responseStr);
                return returnData;
            }
            // The string is turned back into UTF-8 bytes, and the parser is given the same charset
            // on the next lines so that the text decodes the same way.
            forParse = new ByteArrayInputStream(responseStr.getBytes("UTF-8"));
            XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserCreator.newPullParser();
            parser.setInput(forParse, "UTF-8");

            int parserEvent = parser.getEventType();
            // Holds the name of the element most recently opened; an empty string means the parser
            // is between elements.
            String tag = "";

            while (parserEvent != XmlPullParser.END_DOCUMENT) {
                switch (parserEvent) {
                case XmlPullParser.START_TAG:
                    tag = parser.getName();
                    // Only the root's type attribute is kept, under "type".
                    if (tag.equals("com2ushub")) {
                        String type = parser.getAttributeValue(null, "type");
                        returnData.put("type", type);
                        String version = parser.getAttributeValue(null, "version");
                        String lang = parser.getAttributeValue(null, "lang");
                    }
                    else if (tag.equals("gamedata")) {
                        // count is stored as the raw attribute string and is not parsed. If the
                        // attribute is absent, the value is null.
                        String count = parser.getAttributeValue(null, "count");
                        returnData.put("count", count);
                    }
                    else if (tag.equals("data")) {
                        // The id comes from an attribute, not from element text. A data element
                        // without an id adds a null entry, which keeps positions aligned with
                        // dateList.
                        String id = parser.getAttributeValue(null, "id");
                        ArrayList<String> tmp = (ArrayList<String>) returnData.get("idList");
                        tmp.add(id);
                    }
                    break;
                case XmlPullParser.TEXT:
                    if (tag != "") {
                        // Each date text is appended, so a reply with three date elements yields a
                        // three-entry dateList.
                        if (tag.equals("date")) {
                            ArrayList<String> tmp = (ArrayList<String>) returnData.get("dateList");
                            tmp.add(parser.getText());
                        }
                        else if (tag.equals("result")) {
                            returnData.put(tag, parser.getText());
                        }
                        else if (tag.equals("resultmsg")) {
                            returnData.put(tag, parser.getText());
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
                    // Clearing the tag stops text that follows a closing tag from being credited
                    // to that element. For "<result>0</result>\n<resultmsg>", the newline arrives
                    // with tag empty, so "result" stays "0".
                    tag = "";
                    break;
                }
                // With next(), CDATA is reported as TEXT and an element's text arrives as one
                // event, so each put above gets the whole content.
                parserEvent = parser.next();
            }
        } catch (Exception e) {
        } finally {
            // Runs on every path, including the early return. forParse is still null when post
            // returned a sentinel or threw, and the NullPointerException catch absorbs that case.
            try { forParse.close(); }catch(IOException ignored) {}catch(NullPointerException ignored) {}
        }

        // If parsing threw, the empty catch above leaves whatever had been collected up to that
        // point, so a missing "result" key means the reply was not fully read.
        return returnData;
    }

    /**
     * Sends one backup to the server. The returned map can hold "type", "result", "resultmsg",
     * "errorcode" and "errormsg", and a key is absent when the reply lacks that element.
     */
    public HashMap<String, String> uploadGameData(final String uniqueUserId, final String overwrite, final String dataid,
                                                   final String data, final String datahash) {
        String url = RosemarySharedData.getRosemarySharedData().DataServerBaseURL + "/func/ext_dm_device_change.func";
        // data and datahash are wrapped in CDATA, so they may contain < and & but must not contain
        // the sequence ]]>. overwrite and dataid go in as plain text, so they have the same markup
        // limits as the uid.
        final String request =
              "<?xml version='1.0' encoding='UTF-8'?>"
            + "<com2ushub type='dc_backup' ver='" + Rosemary.getVersionWithAPIType("dc_backup") + "' lang='" + RosemarySharedData.getRosemarySharedData().apiCountryCode + "'>"
            + "<gameindex>" + RosemarySharedData.getRosemarySharedData().gameIndex + "</gameindex>"
            + "<uid>" + uniqueUserId + "</uid>"
            + "<overwrite>" + overwrite + "</overwrite>"
            + "<dataid>" + dataid + "</dataid>"
            + "<data><![CDATA[" + data + "]]></data>"
            + "<datahash><![CDATA[" + datahash + "]]></datahash>"
            + "</com2ushub>";

        //- Response List
        HashMap<String, String> returnData = new HashMap<String, String>();

        RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();
        ByteArrayInputStream forParse = null;
        try {
            String responseStr = hubWSPostHttps.post(url, request);
            // Same sentinel handling as in checkGameData; the map then holds only "result".
            if(responseStr.equals("offline") || responseStr.equals("timeout") || responseStr.equals("unknownhost")) {
                returnData.put("result", responseStr);
                return returnData;
            }
            // Same UTF-8 round trip as in checkGameData.
            forParse = new ByteArrayInputStream(responseStr.getBytes("UTF-8"));
            XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserCreator.newPullParser();
            parser.setInput(forParse, "UTF-8");

            int parserEvent = parser.getEventType();
            String tag = "";

            while (parserEvent != XmlPullParser.END_DOCUMENT) {
                switch (parserEvent) {
                case XmlPullParser.START_TAG:
                    tag = parser.getName();
                    // Nothing under the root is read from attributes here; the rest of the reply
                    // is taken from element text.
                    if (tag.equals("com2ushub")) {
                        String type = parser.getAttributeValue(null, "type");
                        returnData.put("type", type);
                        String version = parser.getAttributeValue(null, "version");
                        String lang = parser.getAttributeValue(null, "lang");
                    }
                    break;
                case XmlPullParser.TEXT:
                    if (tag != "") {
                        // Only these four text elements are captured; any other element's text is
                        // skipped.
                        if (tag.equals("result")) {
                            returnData.put(tag, parser.getText());
                        }
                        else if (tag.equals("resultmsg")) {
                            returnData.put(tag, parser.getText());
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
                    // Prevents whitespace after a closing tag from overwriting the value just
                    // stored.
                    tag = "";
                    break;
                }
                parserEvent = parser.next();
            }
        } catch (Exception e) {
        } finally {
            // forParse is null on the sentinel path, and the catch absorbs that.
            try { forParse.close(); }catch(IOException ignored) {}catch(NullPointerException ignored) {}
        }

        return returnData;
    }

    /**
     * Confirms an upload identified by dataid. Besides the four status keys and "type", the
     * reply's own dataid text is stored under "dataid", so callers can compare it with the value
     * they sent.
     */
    public HashMap<String, String> uploadGameDataComplete(final String uniqueUserId, final String dataid) {
        String url = RosemarySharedData.getRosemarySharedData().DataServerBaseURL + "/func/ext_dm_device_change.func";
        // Same request layout as the check request plus a dataid element; dataid is inserted
        // unescaped.
        final String request =
              "<?xml version='1.0' encoding='UTF-8'?>"
            + "<com2ushub type='dc_backup_confirm' ver='" + Rosemary.getVersionWithAPIType("dc_backup_confirm") + "' lang='" + RosemarySharedData.getRosemarySharedData().apiCountryCode + "'>"
            + "<gameindex>" + RosemarySharedData.getRosemarySharedData().gameIndex + "</gameindex>"
            + "<uid>" + uniqueUserId + "</uid>"
            + "<dataid>" + dataid + "</dataid>"
            + "</com2ushub>";

        //- Response List
        HashMap<String, String> returnData = new HashMap<String, String>();

        RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();
        ByteArrayInputStream forParse = null;
        try {
            String responseStr = hubWSPostHttps.post(url, request);
            // A sentinel reply returns a map holding only "result".
            if(responseStr.equals("offline") || responseStr.equals("timeout") || responseStr.equals("unknownhost")) {
                returnData.put("result", responseStr);
                return returnData;
            }
            forParse = new ByteArrayInputStream(responseStr.getBytes("UTF-8"));
            XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserCreator.newPullParser();
            parser.setInput(forParse, "UTF-8");

            int parserEvent = parser.getEventType();
            String tag = "";

            while (parserEvent != XmlPullParser.END_DOCUMENT) {
                switch (parserEvent) {
                case XmlPullParser.START_TAG:
                    tag = parser.getName();
                    // The root element contributes only its type attribute.
                    if (tag.equals("com2ushub")) {
                        String type = parser.getAttributeValue(null, "type");
                        returnData.put("type", type);
                        String version = parser.getAttributeValue(null, "version");
                        String lang = parser.getAttributeValue(null, "lang");
                    }
                    break;
                case XmlPullParser.TEXT:
                    if (tag != "") {
                        // This is the server's echoed dataid, read from the reply and not copied
                        // from the argument.
                        if (tag.equals("dataid")) {
                            returnData.put(tag, parser.getText());
                        }
                        else if (tag.equals("result")) {
                            returnData.put(tag, parser.getText());
                        }
                        else if (tag.equals("resultmsg")) {
                            returnData.put(tag, parser.getText());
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
                    tag = "";
                    break;
                }
                parserEvent = parser.next();
            }
        } catch (Exception e) {
        } finally {
            // forParse is null on the sentinel path, and the catch absorbs that.
            try { forParse.close(); }catch(IOException ignored) {}catch(NullPointerException ignored) {}
        }

        // Keys for elements missing from the reply are absent, not null.
        return returnData;
    }

    /**
     * Fetches one backup identified by dataid. On success the map holds "data" and "datahash" as
     * text, plus "dataid", "type" and the status keys.
     */
    public HashMap<String, String> downloadGameData(final String uniqueUserId, final String dataid) {
        String url = RosemarySharedData.getRosemarySharedData().DataServerBaseURL + "/func/ext_dm_device_change.func";
        // Only uid and dataid select the backup; no data is sent.
        final String request =
              "<?xml version='1.0' encoding='UTF-8'?>"
            + "<com2ushub type='dc_restore' ver='" + Rosemary.getVersionWithAPIType("dc_restore") + "' lang='" + RosemarySharedData.getRosemarySharedData().apiCountryCode + "'>"
            + "<gameindex>" + RosemarySharedData.getRosemarySharedData().gameIndex + "</gameindex>"
            + "<uid>" + uniqueUserId + "</uid>"
            + "<dataid>" + dataid + "</dataid>"
            + "</com2ushub>";

        //- Response List
        HashMap<String, String> returnData = new HashMap<String, String>();

        RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();
        ByteArrayInputStream forParse = null;
        try {
            String responseStr = hubWSPostHttps.post(url, request);
            // A sentinel reply returns a map holding only "result", with no "data" key.
            if(responseStr.equals("offline") || responseStr.equals("timeout") || responseStr.equals("unknownhost")) {
                returnData.put("result", responseStr);
                return returnData;
            }
            forParse = new ByteArrayInputStream(responseStr.getBytes("UTF-8"));
            XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserCreator.newPullParser();
            parser.setInput(forParse, "UTF-8");

            int parserEvent = parser.getEventType();
            String tag = "";

            while (parserEvent != XmlPullParser.END_DOCUMENT) {
                switch (parserEvent) {
                case XmlPullParser.START_TAG:
                    tag = parser.getName();
                    // The root element contributes only its type attribute.
                    if (tag.equals("com2ushub")) {
                        String type = parser.getAttributeValue(null, "type");
                        returnData.put("type", type);
                        String version = parser.getAttributeValue(null, "version");
                        String lang = parser.getAttributeValue(null, "lang");
                    }
                    break;
                case XmlPullParser.TEXT:
                    if (tag != "") {
                        if (tag.equals("dataid")) {
                            returnData.put(tag, parser.getText());
                        }
                        else if (tag.equals("data")) {
                            // A CDATA body is delivered as one TEXT event by next(), so the whole
                            // payload is stored in a single put without its CDATA markers.
                            returnData.put(tag, parser.getText());
                        }
                        else if (tag.equals("datahash")) {
                            // The hash is stored as text exactly as received; this method does not
                            // check it against the data.
                            returnData.put(tag, parser.getText());
                        }
                        else if (tag.equals("result")) {
                            returnData.put(tag, parser.getText());
                        }
                        else if (tag.equals("resultmsg")) {
                            returnData.put(tag, parser.getText());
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
                    tag = "";
                    break;
                }
                parserEvent = parser.next();
            }
        } catch (Exception e) {
        } finally {
            // Runs after the early return as well; the NullPointerException catch covers the null
            // stream.
            try { forParse.close(); }catch(IOException ignored) {}catch(NullPointerException ignored) {}
        }

        return returnData;
    }

    /**
     * Confirms a download identified by dataid and returns the same key set as
     * uploadGameDataComplete.
     */
    public HashMap<String, String> downloadGameDataComplete(final String uniqueUserId, final String dataid) {
        String url = RosemarySharedData.getRosemarySharedData().DataServerBaseURL + "/func/ext_dm_device_change.func";
        // Differs from the upload confirm only in its type attribute and the API version looked up
        // for that type.
        final String request =
              "<?xml version='1.0' encoding='UTF-8'?>"
            + "<com2ushub type='dc_restore_confirm' ver='" + Rosemary.getVersionWithAPIType("dc_restore_confirm") + "' lang='" + RosemarySharedData.getRosemarySharedData().apiCountryCode + "'>"
            + "<gameindex>" + RosemarySharedData.getRosemarySharedData().gameIndex + "</gameindex>"
            + "<uid>" + uniqueUserId + "</uid>"
            + "<dataid>" + dataid + "</dataid>"
            + "</com2ushub>";

        //- Response List
        HashMap<String, String> returnData = new HashMap<String, String>();

        RosemaryHttp hubWSPostHttps = HttpClient.getRosemaryHttp();
        ByteArrayInputStream forParse = null;
        try {
            String responseStr = hubWSPostHttps.post(url, request);
            // A sentinel reply returns a map holding only "result".
            if(responseStr.equals("offline") || responseStr.equals("timeout") || responseStr.equals("unknownhost")) {
                returnData.put("result", responseStr);
                return returnData;
            }
            forParse = new ByteArrayInputStream(responseStr.getBytes("UTF-8"));
            XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserCreator.newPullParser();
            parser.setInput(forParse, "UTF-8");

            int parserEvent = parser.getEventType();
            String tag = "";

            while (parserEvent != XmlPullParser.END_DOCUMENT) {
                switch (parserEvent) {
                case XmlPullParser.START_TAG:
                    tag = parser.getName();
                    if (tag.equals("com2ushub")) {
                        String type = parser.getAttributeValue(null, "type");
                        returnData.put("type", type);
                        String version = parser.getAttributeValue(null, "version");
                        String lang = parser.getAttributeValue(null, "lang");
                    }
                    break;
                case XmlPullParser.TEXT:
                    if (tag != "") {
                        // Echoed dataid from the reply.
                        if (tag.equals("dataid")) {
                            returnData.put(tag, parser.getText());
                        }
                        else if (tag.equals("result")) {
                            returnData.put(tag, parser.getText());
                        }
                        else if (tag.equals("resultmsg")) {
                            returnData.put(tag, parser.getText());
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
                    tag = "";
                    break;
                }
                parserEvent = parser.next();
            }
        } catch (Exception e) {
        } finally {
            // forParse is null on the sentinel path, and the catch absorbs that.
            try { forParse.close(); }catch(IOException ignored) {}catch(NullPointerException ignored) {}
        }

        // After an exception the map holds only the keys parsed so far.
        return returnData;
    }
}
