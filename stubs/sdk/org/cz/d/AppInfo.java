/*
 * Plain stand-in for the ad/offer SDK's class org.cz.d.AppInfo: one offered app. type 1 is an
 * app to download, 2 an app shown in the detail view, 3 a web page at url.
 */
package org.cz.d;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo {
	public int type;
	public String name;
	public String description;
	public String url;

	public String encode() {
		JSONObject json = new JSONObject();
		try {
			json.put("type", type);
			json.put("name", name);
			json.put("description", description);
			json.put("url", url);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json.toString();
	}

	public boolean decode(String data) {
		if (data == null)
			return false;
		try {
			JSONObject json = new JSONObject(data);
			type = json.getInt("type");
			name = json.optString("name", null);
			description = json.optString("description", null);
			url = json.optString("url", null);
			return true;
		} catch (JSONException e) {
			return false;
		}
	}
}
