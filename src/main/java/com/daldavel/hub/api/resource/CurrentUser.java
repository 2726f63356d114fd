/*
 * Holds the signed-in user's session key, a temporary flag and a friends manager that keeps a
 * back-reference to this user. It also loads the public and private avatar bitmaps under a
 * read-write lock, so the two getters never read a bitmap while it is being replaced.
 */
package com.daldavel.hub.api.resource;

import android.graphics.Bitmap;

import com.daldavel.hub.httpclient.HttpClient;
import com.daldavel.hub.httpclient.RosemaryHttp;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class CurrentUser extends User
{

	/**
	 * Non-fair lock that guards only the two avatar bitmap fields, which this class assigns but
	 * does not declare.
	 */
	private final ReadWriteLock lock = new ReentrantReadWriteLock(false);
	private final Lock readLock		 = lock.readLock();
	private final Lock writeLock	 = lock.writeLock();

	public String sessionkey;

	private boolean isTemp;
	private FriendsManager friendsManager;
	
	public String did;
	
	public CurrentUser() 
	{
		super();
		isTemp = false;
		// The manager is built with this very instance, so its server calls use this user's data.
		initForFriends();
		
		// Session key and the did field start as empty strings rather than null.
		sessionkey = "";
		did = "";
	}
	
	public CurrentUser(boolean temp) 
	{
		super();
		isTemp = temp;
		initForFriends();
		
		sessionkey = "";
		did = "";
	}
	
	private void initForFriends()
	{
		friendsManager = new FriendsManager(this);
	}
	
	public FriendsManager getFriendsManager()
	{
		return friendsManager;
	}
	
	public boolean isTemp()
	{
		return isTemp;
	}
	
	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	
	public CurrentUser getClone()
	{
		// Stays null when clone throws CloneNotSupportedException, so callers must check the
		// result.
		CurrentUser c_user = null;
		try  {
			c_user = (CurrentUser)this.clone();
		} catch (CloneNotSupportedException e) {
		}
		return c_user;
	}

	public void setAvatarBitmapFromServer() 
	{
		// The write lock is held through both cache lookups, so readers wait until both bitmaps
		// are assigned; an exception on the second lookup leaves the first one already replaced.
		writeLock.lock();
		try
		{
			RosemaryHttp rhttp = HttpClient.getRosemaryHttp();
			bmp_pubavatar    = rhttp.getCachedBitmap(pubavatar);
			bmp_privavatar	 = rhttp.getCachedBitmap(privavatar);			
		}
		catch(Exception e)
		{
			// failures are ignored
		}
		finally
		{
			writeLock.unlock();
		}
	}
	
    public Bitmap getPubavatarBitmap() {
    	readLock.lock();
    	try 
    	{
    		return bmp_pubavatar;
    	} 
    	finally 
    	{
    		readLock.unlock();
    	}
    }
    
    public Bitmap getPriavatarBitmap() {
    	readLock.lock();
    	try 
    	{
    		return bmp_privavatar;
    	} 
    	finally 
    	{
    		readLock.unlock();
    	}
    }
}
