/*
 * Public string fields describing one listed game, with no behaviour.
 */
package com.daldavel.hub.api.resource;

public class GameItem {
	public String gameindex;
	public String descriptionurl;
	public String iconimageurl;
	public String publisher;
	public String gamename;
	public String linkurl;
}
