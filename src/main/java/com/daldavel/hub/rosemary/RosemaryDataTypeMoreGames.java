/*
 * Serializable container for three string lists and a list of RosemaryDataTypeGameItem. All the
 * lists are package-private, so only this package fills them. The whole object can be serialized
 * because the item type is Serializable too.
 */
package com.daldavel.hub.rosemary;

import java.io.Serializable;
import java.util.ArrayList;

public class RosemaryDataTypeMoreGames implements Serializable {
	
	private static final long serialVersionUID = 5907114066712291131L;
	
	ArrayList<String> largelist = new ArrayList<String>();
	ArrayList<String> smalllist = new ArrayList<String>();
	ArrayList<String> gamelist = new ArrayList<String>();
	
	ArrayList<RosemaryDataTypeGameItem> gameItemArrayList = new ArrayList<RosemaryDataTypeGameItem>();

	public boolean setDataCache() {

		return false;
	}
	
	public boolean getDataCache() {

		return false;
	}
	
}
