/*
 * Serializable holder for one game entry's text fields. Only this package can create it, because
 * the constructor is package-private. The fixed serialVersionUID keeps the serialization version
 * check stable.
 */
package com.daldavel.hub.rosemary;

import java.io.Serializable;

public class RosemaryDataTypeGameItem implements Serializable {
	
	private static final long serialVersionUID = -4687212739009406770L;
	
	public String smallimageurl;
	public String largeimageurl;
	public String linkmobile;
	public String linkurl;
	public String iconimageurl;
	public String gamename;
	public String gameindex;
	public String allgame;
	public String paid;
	public String publisher;
	
	public String tag;
	
	RosemaryDataTypeGameItem() {
		
	}
}
