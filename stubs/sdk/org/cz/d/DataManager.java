/*
 * Plain stand-in for the ad/offer SDK's class org.cz.d.DataManager: a list of offered apps,
 * parsed from one encoded AppInfo a line.
 */
package org.cz.d;

import java.util.ArrayList;

public class DataManager {
	public ArrayList<AppInfo> apps = new ArrayList<AppInfo>();

	public boolean parse(String data) {
		if (data == null)
			return false;
		for (String line : data.split("\n")) {
			AppInfo info = new AppInfo();
			if (!info.decode(line))
				return false;
			apps.add(info);
		}
		return true;
	}
}
