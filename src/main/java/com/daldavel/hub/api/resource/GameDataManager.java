/*
 * Tracks a user's saved game data entries on the server, plus a pointer to the last downloaded
 * one. checkGameDataExist rebuilds the entry list from the server's id and date lists.
 * downloadGameData stores decoded bytes in the matching entry and moves the pointer, and
 * getGameData returns those bytes, so the list must be loaded before a download can keep anything.
 * Upload, completion and download calls succeed only when the server answers "100".
 */
package com.daldavel.hub.api.resource;

import com.daldavel.hub.rosemary.RosemaryWSGameData;
import com.daldavel.hub.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class GameDataManager 
{
	public int size;				//서버에서 가져온 data의 전체 갯수
	public String dataIdPointer;	//현재  pointer가 가리키고 있는 data의 id
	
	public ArrayList<GameData> gameDataList;
	
	public GameDataManager()
	{
		size = 0;
		dataIdPointer = new String();
		gameDataList  = new ArrayList<GameData>();
	}
		
	public void clearGameDataManager()
	{
		size = 0;
		dataIdPointer = "";
		gameDataList.clear();
	}
	
	/**
	 * Linear scan that returns the first entry whose id matches, or null.
	 */
	public GameData getGameDataWithID(String dataId)
	{
		if(gameDataList.size() != 0)
		{
			int i = 0;
			for (i=0; i<gameDataList.size(); i++) 
			{
				if (gameDataList.get(i).id.equals(dataId)) 
					return gameDataList.get(i);
			}
		}
		return null;
	}
	
	@SuppressWarnings("unchecked")
	public boolean checkGameDataExist(long uniqueUserId)
	{
		boolean res = false;
		HashMap<String,Object> returnData;
		
		try
		{
			{
				// The state is cleared before the request, so any failure leaves the list empty or
				// partly filled.
				clearGameDataManager();

				RosemaryWSGameData rgamedata = new RosemaryWSGameData();
				returnData = rgamedata.checkGameData(Long.toString(uniqueUserId));
				
				// A missing result or any code other than "100" returns false with size left at 0.
				if(returnData.containsKey("result") == false)			res = false;
				else if(returnData.get("result").equals("100") && returnData.containsKey("result"))
				{
					// If the lists are shorter than count, the caught index error drops size by
					// one: with count 3 and two ids, two entries are added and size goes 3 → 2. A
					// non-numeric count throws NumberFormatException out of this method, because
					// only index errors are caught.
					size = Integer.parseInt((String)returnData.get("count"));
					
					for(int i=0; i<size; i++)
					{
						String id = ((ArrayList<String>)returnData.get("idList")).get(i);
						String date = ((ArrayList<String>)returnData.get("dateList")).get(i);
						GameData temp = new GameData(id, date);
						gameDataList.add(temp);
					}
					
					res = true;
				}
			}
		}
		catch(IndexOutOfBoundsException e)
		{
			size--;
			res = false;
		}
		
		return res;
	}
	
	public boolean uploadGameData(long uniqueUserId, boolean overwrite, String dataId, byte[] data)
	{
		boolean res = false;
		// The user id is sent as a decimal string.
		String uniqueUserId_tmp = Long.toString(uniqueUserId);
		String overwrite_tmp	= "";
		// The overwrite flag is sent as the literal strings "YES" or "NO".
		if(overwrite)	overwrite_tmp = "YES";
		else			overwrite_tmp = "NO";
		HashMap<String,String> returnData;
		RosemaryWSGameData rgamedata = new RosemaryWSGameData();
		
		{
			// The payload goes through Util.encodeBase64, and the Util.getMD5Hash digest of the
			// raw bytes is lower-cased before sending.
			returnData = rgamedata.uploadGameData(uniqueUserId_tmp, overwrite_tmp, dataId, new String(Util.encodeBase64(data)), Util.getMD5Hash(data).toLowerCase());
			
			// Only "100" gives true; the 200, 210 and 220 branches, like any other code, just
			// label why the result is false.
			if(returnData.containsKey("result") == false)			res = false;
			else if(returnData.get("result").equals("100") && returnData.containsKey("result"))
			{
				res = true;
			}
			else if(returnData.get("result").equals("200"))
			{
				// unknown error
				res = false;
			}
			else if(returnData.get("result").equals("210"))
			{
				// the number of save data exceeds a certain count
				res = false;
			}
			else if(returnData.get("result").equals("220"))
			{
				// cannot overwrite
				res = false;
			}

		}
		
		
		return res;
	}
	
	public boolean uploadCompleteGameData(long uniqueUserId, String dataId)
	{
		boolean res = false;
		String uniqueUserId_tmp = Long.toString(uniqueUserId);
		HashMap<String,String> returnData;
		RosemaryWSGameData rgamedata = new RosemaryWSGameData();
		
		{
			// Called after an upload to report it as finished; only "100" counts as success.
			returnData = rgamedata.uploadGameDataComplete(uniqueUserId_tmp, dataId);
			
			if(returnData.containsKey("result") == false)			res = false;
			else if(returnData.get("result").equals("100") && returnData.containsKey("result"))
			{
				res = true;
			}
			else if(returnData.get("result").equals("200"))
			{
				// unknown error
				res = false;
			}

		}

		
		return res;
	}
	
	public boolean downloadGameData(long uniqueUserId, String dataId)
	{
		boolean res = false;
		String uniqueUserId_tmp = Long.toString(uniqueUserId);
		HashMap<String,String> returnData;
		RosemaryWSGameData rgamedata = new RosemaryWSGameData();
		
		{
			returnData = rgamedata.downloadGameData(uniqueUserId_tmp, dataId);
			
			if(returnData.containsKey("result") == false)			res = false;
			else if(returnData.get("result").equals("100") && returnData.containsKey("result"))
			{
				res = true;
				
				// The returned bytes go to the entry matching the server's dataid, while the
				// pointer takes the id that was requested.
				String dataIdTemp = returnData.get("dataid");
				String data = returnData.get("data");
				String dataHash = returnData.get("datahash");
				
				dataIdPointer = dataId;				
				
				GameData temp = getGameDataWithID(dataIdTemp);
				// If the entry is not in the list the bytes are discarded, but the pointer still
				// moves.
				if(temp != null)
					temp.data = Util.decodeBase64(data.getBytes());
				
			}
			else if(returnData.get("result").equals("200"))
			{
				// unknown error
				res = false;
			}
			else if(returnData.get("result").equals("210"))
			{
				// the number of download data exceeds a certain count
				res = false;
			}
		}

		return res;
	}
	
	public boolean downloadCompleteGameData(long uniqueUserId, String dataId)
	{
		boolean res = false;
		String uniqueUserId_tmp = Long.toString(uniqueUserId);
		HashMap<String,String> returnData;
		RosemaryWSGameData rgamedata = new RosemaryWSGameData();
		
		{
			// Reports to the server that a download has finished; only "100" counts as success.
			returnData = rgamedata.downloadGameDataComplete(uniqueUserId_tmp, dataId);
			
			if(returnData.containsKey("result") == false)			res = false;
			else if(returnData.get("result").equals("100") && returnData.containsKey("result"))
			{
				res = true;
			}
			else if(returnData.get("result").equals("200"))
			{
				// unknown error
				res = false;
			}
		}
		
		return res;
	}	
	
	public byte[] getGameData()
	{
		// Returns an empty array when nothing has been downloaded or the pointed-to entry is not
		// in the list.
		byte[] tmp = new byte[0];
		
		if(dataIdPointer.equals(""))
			return tmp;
		
		GameData temp = getGameDataWithID(dataIdPointer);
		if(temp != null)
			tmp = temp.data;
		
		return tmp;
	}
}
