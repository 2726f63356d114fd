package com.daldavel.hub.api.resource;

import android.app.Activity;
import android.content.Context;

import com.daldavel.hub.api.async.AsyncDelegateFriendRequestList;
import com.daldavel.hub.api.async.AsyncFriendRequest;
import com.daldavel.hub.api.async.AsyncFriendRequestList;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.rosemary.RosemaryWSFriend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class FriendsManager 
{

	/**
	 * One lock covers all four list references.
	 */
	private final ReadWriteLock lock = new ReentrantReadWriteLock(false);
	private final Lock readLock		 = lock.readLock();
	private final Lock writeLock	 = lock.writeLock();
	
	private CurrentUser currentUser;
	
	/**
	 * Each list is non-null after construction, unless a caller later passes null to a setter.
	 */
	private ArrayList<User> friendsOfGame;
	private ArrayList<User> friendsOfOther;
	private ArrayList<User> friendsOfRequestToYou;
	private ArrayList<User> friendsOfRequestToMe;

	/**
	 * Totals as reported by the server, parsed separately from the lists, so they may not match
	 * the list sizes.
	 */
	public int game_friends_count = 0;
	public int other_friends_count = 0;
	
	public FriendsManager(CurrentUser curUser)
	{
		currentUser = curUser;
		// Lists start empty so lookups and appends work before any server call.
		setFriendsOfGame(new ArrayList<User>());
		setFriendsOfOther(new ArrayList<User>());
		setFriendsOfRequestToYou(new ArrayList<User>());
		setFriendsOfRequestToMe(new ArrayList<User>());
	}
		
	public void setFriendsOfGame(ArrayList<User> friendsOfGame) 
	{
		writeLock.lock();
		try 
		{
			// Only the reference is swapped; the list passed in is shared with the caller, not
			// copied.
			this.friendsOfGame = friendsOfGame;
		} 
		catch(Exception e)
		{
		}
		finally 
		{
			writeLock.unlock();
		}
	}
	
	public ArrayList<User> getFriendsOfGame() 
	{
		readLock.lock();
		try 
		{
			// The read lock covers only reading the reference; the list returned can still be
			// changed outside the lock.
			return friendsOfGame;
		} 
		finally 
		{
			readLock.unlock();
		}
	}
	
	public void setFriendsOfOther(ArrayList<User> friendsOfOther) 
	{
		writeLock.lock();
		try 
		{
			this.friendsOfOther = friendsOfOther;
		} 
		catch(Exception e)
		{
		}
		finally 
		{
			writeLock.unlock();
		}
	}
	
	public ArrayList<User> getFriendsOfOther() 
	{
		readLock.lock();
		try 
		{
			return friendsOfOther;
		} 
		finally 
		{
			readLock.unlock();
		}
	}
	
	public void setFriendsOfRequestToYou(ArrayList<User> friendsOfRequestToYou) 
	{
		writeLock.lock();
		try 
		{
			this.friendsOfRequestToYou = friendsOfRequestToYou;
		} 
		catch(Exception e)
		{
		}
		finally 
		{
			writeLock.unlock();
		}
	}
	
	public ArrayList<User> getFriendsOfRequestToYou() 
	{
		readLock.lock();
		try 
		{
			return friendsOfRequestToYou;
		} 
		finally 
		{
			readLock.unlock();
		}
	}
	
	public void setFriendsOfRequestToMe(ArrayList<User> friendsOfRequestToMe) 
	{
		writeLock.lock();
		try 
		{
			this.friendsOfRequestToMe = friendsOfRequestToMe;
		}
		catch(Exception e)
		{
		}
		finally 
		{
			writeLock.unlock();
		}
	}
	
	public ArrayList<User> getFriendsOfRequestToMe() 
	{
		readLock.lock();
		try 
		{
			return friendsOfRequestToMe;
		} 
		finally 
		{
			readLock.unlock();
		}
	}
	
	/**
	 * Sets both request lists afresh from a friend request list: "requested" entries asked me,
	 * "request" entries I asked; other entries are left out.
	 */
	public void setFriendRequests(ArrayList<User> userList)
	{
		// Both lists are built first and then swapped in, so readers see either the old list or
		// the complete new one; for statuses "requested", "request" and "friend" the first goes to
		// me, the second to you and the third nowhere. A null status throws NullPointerException.
		ArrayList<User> requestsToMe = new ArrayList<User>();
		ArrayList<User> requestsToYou = new ArrayList<User>();
		for (User user : userList)
		{
			if (user.status.equals("requested"))
			{
				requestsToMe.add(user);
			}
			else if (user.status.equals("request"))
			{
				requestsToYou.add(user);
			}
		}
		setFriendsOfRequestToMe(requestsToMe);
		setFriendsOfRequestToYou(requestsToYou);
	}
	
	@SuppressWarnings("unchecked")
	public void setFriendsFromServer() 
	{
		// The write lock is held across the whole network call, so setters and getters on other
		// threads block until it ends.
		writeLock.lock();
		try
		{
			RosemaryWSFriend rfriend = new RosemaryWSFriend();
			// Blocking web-service call made with the current user and that user's uid.
			HashMap<String, Object> returnObj = rfriend.friendList(currentUser, currentUser.uid, 3, 0, "both");
			// A missing or non-numeric count throws; the catch block then ends the method, and any
			// count already set stays changed.
			this.game_friends_count 	= Integer.valueOf((String)returnObj.get("game_friends_count"));
			this.other_friends_count 	= Integer.valueOf((String)returnObj.get("other_friends_count"));

			ArrayList<User> userlist = (ArrayList<User>)returnObj.get("friends");
			// Entries are appended to the existing lists without clearing them first, so calling
			// this twice adds the same friends again.
			for(int i=0; i<userlist.size(); i++)
			{
				// Entries whose friendtype is neither value are dropped.
				if(userlist.get(i).friendtype.equals("game_friends"))
				{
					// For a manager created by CurrentUser this resolves to this same object;
					// taking its read lock here works because a thread holding the write lock may
					// also acquire the read lock.
					currentUser.getFriendsManager().getFriendsOfGame().add(userlist.get(i));
				}
				else if(userlist.get(i).friendtype.equals("other_friends"))
				{
					currentUser.getFriendsManager().getFriendsOfOther().add(userlist.get(i));
				}
			}
		}
		catch(Exception e)
		{
			// failures leave the lists as they are
		}
		finally 
		{
			writeLock.unlock();
		}
	}
	
	public void getFriendRequestList(AsyncDelegateFriendRequestList delegate)
	{
		// Requires the main activity to be set; the task is given that activity's base context.
		Activity activity = CSHubInternal.getInstance().getMainActivity();
		Context mcontext = activity.getBaseContext();
		
		AsyncFriendRequestList asyncfriendprc = new AsyncFriendRequestList(mcontext, delegate);
		// The result comes back through the delegate, not a return value.
		asyncfriendprc.request(currentUser);
	}
	
	public void requestMakeFriend(String opponentuid, AsyncFriendRequest delegate)
	{
		// Just hands the request to the delegate along with the current user.
		delegate.request(currentUser, opponentuid);
	}
	
	public void getUserProfile(String opponentUserId)
	{
		
	}
	
	/**
	 * Scans game friends, then other friends, and returns the first uid match, or null if there is
	 * none; it reads the fields without taking the lock.
	 */
	public User findUserByUID(String uid)
	{		
		User curUser;
		int size = friendsOfGame.size();
		for(int i=0;i<size;i++)
		{ 
			curUser = friendsOfGame.get(i);
			if(curUser.uid.equals(uid)) 
			{ 
				return curUser;
			}
		}

		size = friendsOfOther.size();
		for(int i=0;i<size;i++)
		{ 
			curUser = friendsOfOther.get(i);
			if(curUser.uid.equals(uid)) 
			{ 
				return curUser;
			}
		}
		
		return null;
	}
	
	/**
	 * Same search order as findUserByUID, but returns only whether a match exists, as a boxed
	 * value that is never null.
	 */
	public Boolean isFriend(String uid)
	{
		int size = friendsOfGame.size();
		for(int i=0;i<size;i++)
		{ 
			User curUser = friendsOfGame.get(i); 
			if(curUser.uid.equals(uid)) { return true; }
		}
		size = friendsOfOther.size();
		for(int i=0;i<size;i++)
		{ 
			User curUser = friendsOfOther.get(i); 
			if(curUser.uid.equals(uid)) { return true; }
		}
		
		return false;
	}
}
