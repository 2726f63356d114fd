package com.daldavel.hub.api.resource;

/**
 * One game-data save on the server: its id, its date ("yyyy-MM-dd HH:mm:ss" as the server sends
 * it) and, once downloaded, its bytes.
 */
public class GameData {
	public String id;
	public String date;
	/**
	 * Null until downloaded, since the constructor does not set it.
	 */
	public byte[] data;

	public GameData(String id, String date) {
		this.id = id;
		this.date = date;
	}
}
