/*
 * Holds the data for a list of games (two string lists and a list of game items) and caches it as
 * a serialized object file in app storage. save writes the object and stores an MD5 of the file
 * bytes in shared preferences. load reads the object back only when the file's current hash equals
 * that stored value, then copies the fields onto this instance. mergeListdata folds newly fetched
 * items into the held list, keyed by gameindex.
 */
package com.daldavel.hub.activity;

import android.content.Context;
import android.content.SharedPreferences;

import com.daldavel.hub.api.resource.LocalStorage;
import com.daldavel.hub.rosemary.RosemaryDataTypeGameItem;
import com.daldavel.hub.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

class GamesListData implements Serializable{

	/**
	 * Kept fixed so that files written by save can still be read by load.
	 */
	private static final long serialVersionUID = 3728377841271648568L;
	ArrayList<String> galleryList, cellList;		
	ArrayList<RosemaryDataTypeGameItem> listdata;
	String lastupdatedate = null;
	/**
	 * Key of the stored file hash in shared preferences; as an instance field it is also written
	 * into the serialized file.
	 */
	String HUB_MORE_GAMES_CACHE_MD5 = "HUB_MORE_GAMES_CACHE_MD5";

	public GamesListData(	ArrayList<String> galleryList, ArrayList<String> cellList, ArrayList<RosemaryDataTypeGameItem> listdata ) {
		this.galleryList = galleryList;
		this.cellList = cellList;
		this.listdata = listdata;
	}

	/**
	 * Linear scan returning the first item whose gameindex equals the argument, or null when none
	 * matches; an item with a null gameindex throws.
	 */
	public RosemaryDataTypeGameItem getRosemaryDataTypeGameItemWithGameIndex( String gameIndex) {
		RosemaryDataTypeGameItem ret = null;
		for (int i = 0; i < listdata.size(); i++){
			if(listdata.get(i).gameindex.equals(gameIndex)) {
				ret = listdata.get(i);
				break;
			}
		}
		return ret;
	}

	public boolean save(Context context) {
		File f = new File(context.getFilesDir().getPath()+"/moreGames/gameListData.hub");
		if(!f.getParentFile().exists()) f.getParentFile().mkdir(); 
		boolean isSuccess = false;
		try {
					
			Util.getMD5Hash(Util.getByteArrayFromFile(f));
			FileOutputStream fileout = new FileOutputStream(f);
			try {
				// The whole object graph is written, including all three lists and lastupdatedate.
				ObjectOutputStream objectOut = new ObjectOutputStream(fileout);
				objectOut.writeObject(this);
				objectOut.close();
			} finally {
				fileout.close();
			}
			
			// Remember the hash of the written cache so load() can verify it
			String validate = Util.getMD5Hash(Util.getByteArrayFromFile(f));
			SharedPreferences settings = context.getSharedPreferences(LocalStorage.HUB_SharedPreferences, 0);
			SharedPreferences.Editor prefsEditor = settings.edit();
			prefsEditor.putString(HUB_MORE_GAMES_CACHE_MD5, validate);
			prefsEditor.commit();
						
			// Reached only when the file has been written and its hash committed; an IOException
			// prints a stack trace and leaves the result false.
			isSuccess = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return isSuccess;

	}

	public boolean load(Context context) throws InterruptedException {
		File f = new File(context.getFilesDir().getPath()+"/moreGames/gameListData.hub");
		boolean isSuccess = false;
		try {
			
			// Hash of the file as it is now; "NOT" is returned when no hash has been saved, and
			// any mismatch rejects the file before it is read.
			String validate = Util.getMD5Hash(Util.getByteArrayFromFile(f));
			SharedPreferences settings = context.getSharedPreferences(LocalStorage.HUB_SharedPreferences, 0);
			String prevHash = settings.getString(HUB_MORE_GAMES_CACHE_MD5, "NOT");
			if(!validate.equals(prevHash)){
				return false;
			}
			
			// This instance's fields are replaced only after readObject succeeds, so a failed read
			// leaves them unchanged and returns false.
			FileInputStream fileIn = new FileInputStream(f);
			try{
					
				ObjectInputStream objectIn = new ObjectInputStream(fileIn);
				GamesListData gamesListData = (GamesListData)objectIn.readObject();
				objectIn.close();
				fileIn.close();
				this.cellList = gamesListData.cellList;
				this.galleryList = gamesListData.galleryList;
				this.listdata = gamesListData.listdata;
				this.lastupdatedate = gamesListData.lastupdatedate;
				
				
				isSuccess = true;
				
			}catch(Exception e){
				fileIn.close();
				return false;
			}
			
			
			

		} catch (Exception e) {
			// Also catches a missing or unreadable file from the hashing step above, which gives
			// false.
			return false;
		}
		return isSuccess;		

	}

	/**
	 * For each incoming item, every held item with the same gameindex has its fields overwritten
	 * and its cached small.png and icon.png deleted; with no match the incoming item is appended.
	 * Held [A, B] merged with [B', C] gives [A, B with B' fields, C]. The inner loop reads the
	 * growing list, so a second incoming item with an appended index updates that appended item.
	 * Always returns true.
	 */
	public boolean mergeListdata(Context context, ArrayList<RosemaryDataTypeGameItem> listdata){

		for(int i=0;listdata.size()>0 && i<listdata.size();i++){

			boolean isExist = false;
			for(int j=0;j<this.listdata.size();j++){

				if(listdata.get(i).gameindex.equals(this.listdata.get(j).gameindex)){
					isExist = true;
					this.listdata.get(j).gameindex = listdata.get(i).gameindex;
					this.listdata.get(j).gamename = listdata.get(i).gamename;
					this.listdata.get(j).iconimageurl = listdata.get(i).iconimageurl;
					this.listdata.get(j).largeimageurl = listdata.get(i).largeimageurl;
					this.listdata.get(j).linkmobile = listdata.get(i).linkmobile;
					this.listdata.get(j).linkurl = listdata.get(i).linkurl;
					this.listdata.get(j).publisher = listdata.get(i).publisher;
					this.listdata.get(j).smallimageurl = listdata.get(i).smallimageurl;
					this.listdata.get(j).tag = listdata.get(i).tag;
					
					// Drop cached images so they are fetched again for the updated item
					File f = new File(context.getFilesDir().getPath()+"/moreGames/"+this.listdata.get(j).gameindex, "small.png");
					if(f.exists()) f.delete();
					f = new File(context.getFilesDir().getPath()+"/moreGames/"+this.listdata.get(j).gameindex, "icon.png");
					if(f.exists()) f.delete();
				}
			}

			if(!isExist){
				this.listdata.add(listdata.get(i));
			}

		}

		return true;
	}
	        

}
