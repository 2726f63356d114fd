/*
 * Collects an ordered list of strings in a growable array, appending each one at cursor. An entry
 * can be a ParamType tag, a raw string, or every entry of another factory. After each append,
 * CheckOverFlow grows the array, so the next write always has a slot. Only the first GetDataCount
 * slots of GetData are filled; the rest are null.
 */
package com.daldavel.hub.jni;

public class HubParamFactory {
	
	public enum ParamType {
		HubParam,
		HubParamUser,
		HubParamUsers,
		HubParamAvatar,
		HubParamFriend,
		HubParamFriends,
		HubParamFriendAction,
		HubParamFriendActions
	}
	
	private int cursor = 0;
	private int dataMax = 32;
	private String[] data = new String[dataMax];
	
	public void AddParamType(ParamType type) {
		switch(type) {
		case HubParam:
			data[cursor] = "HubParam";
			break;
		case HubParamUser:
			data[cursor] = "HubParamUser";
			break;
		case HubParamUsers:
			data[cursor] = "HubParamUsers";
			break;
		case HubParamAvatar:
			data[cursor] = "HubParamAvatar";
			break;
		case HubParamFriend:
			data[cursor] = "HubParamFriend";
			break;
		case HubParamFriends:
			data[cursor] = "HubParamFriends";
			break;
		case HubParamFriendAction:
			data[cursor] = "HubParamFriendAction";
			break;
		case HubParamFriendActions:
			data[cursor] = "HubParamFriendActions";
			break;
		default:
			data[cursor] = "invald";
			break;
		}
		cursor++;
		
		CheckOverFlow();
	}
	
	public void AddParam(final String d_data) {
		data[cursor] = d_data;
		cursor++;
		
		CheckOverFlow();
	}
	
	public void AddParam(final HubParamFactory d_factory) {
		String[] target_data = d_factory.GetData();
		for (int i=0; i < d_factory.GetDataCount(); ++i) {
			data[cursor] = target_data[i];
			cursor++;
		
			CheckOverFlow();
		}
	}
	
	/**
	 * Returns the backing array itself, so callers see later appends until a growth step replaces
	 * the array.
	 */
	public String[] GetData() {
		return data;
	}
	
	public int GetDataCount() {
		return cursor;
	}
	
	// Doubles the backing array once it is full.
	private void CheckOverFlow() {
		// Example: the 32nd append leaves cursor at 32, so dataMax becomes 64 and the 32 filled
		// slots are copied before the next write at index 32.
		if (dataMax <= GetDataCount())
		{
			dataMax *= 2;
			String[] newData = new String[dataMax];
			
			for (int i = 0; i < GetDataCount(); ++i)
			{
				newData[i] = data[i];
			}
			
			data = newData;
		}
	}
}
