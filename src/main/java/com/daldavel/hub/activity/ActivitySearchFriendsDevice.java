/*
 * Finds which of the device's address-book contacts are already hub members and lets the user act
 * on each one. onCreate starts a background thread that reads the contacts with getContacts and
 * joins their emails into one addressbook search. It then splits the result: contacts whose email
 * matches a registered user are merged into the member list, and the rest go to the invite list.
 * Both lists are filled on the UI thread, and each list grows by cell_height per row. The row
 * buttons call the click handlers, which take the row tag as the adapter position, run the friend
 * call on a worker thread and post the row's new state back to the UI thread.
 */
package com.daldavel.hub.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Contacts;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavel.hub.api.resource.CurrentUser;
import com.daldavel.hub.api.resource.Resource;
import com.daldavel.hub.api.resource.User;
import com.daldavel.hub.api.ui.Dashboard;
import com.daldavel.hub.api.ui.ViewChanger;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.internal.UIAssistance;
import com.daldavel.hub.rosemary.RosemaryWSFriend;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class ActivitySearchFriendsDevice extends Activity
{
	/**
	 * Pixel height added to a list for each row. It is static, so every instance shares it, and
	 * onCreate overwrites the 76 default before any row is added.
	 */
	private static int cell_height = 76;
	ListView hub_lv_friend_member, hub_lv_friend_invite;
	private FriendRequestListViewAdapter hub_lv_friend_member_adapter, hub_lv_friend_invite_adapter;
	TextView editText_search;
	ViewChanger vf_friend_member, vf_friend_invite;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The cast truncates the dip-to-pixel value before 3 is added. For example, 52 at density
		// 1.5 gives 78 + 3 = 81, and at density 3.0 gives 156 + 3 = 159.
		cell_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52.0F, getResources().getDisplayMetrics())+3;
		
		setContentView(Resource.R("R.layout.hub_activity_search_friends_device"));
		
		hub_lv_friend_member = (ListView)findViewById(Resource.R("R.id.hub_lv_friend_member"));
		hub_lv_friend_invite = (ListView)findViewById(Resource.R("R.id.hub_lv_friend_invite"));
		vf_friend_member = (ViewChanger)findViewById(Resource.R("R.id.vf_friend_member"));
		vf_friend_invite = (ViewChanger)findViewById(Resource.R("R.id.vf_friend_invite"));
		
		// Both lists use the same cell layout and differ only in the state passed here and in each
		// add call.
		hub_lv_friend_member_adapter = new FriendRequestListViewAdapter(ActivitySearchFriendsDevice.this, FriendRequestListViewAdapter.STATE_REQUEST, Resource.R("R.layout.hub_item_friend_request_to_you_cell"));
		hub_lv_friend_invite_adapter = new FriendRequestListViewAdapter(ActivitySearchFriendsDevice.this, FriendRequestListViewAdapter.STATE_INVITE, Resource.R("R.layout.hub_item_friend_request_to_you_cell"));
		
		hub_lv_friend_member.setAdapter(hub_lv_friend_member_adapter);
		hub_lv_friend_invite.setAdapter(hub_lv_friend_invite_adapter);
		
		hub_lv_friend_member.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Tapping a member row opens that user's profile on the main activity; tapping an
				// invite row does nothing.
				User user = hub_lv_friend_member_adapter.getItem(position);
				Dashboard.startInfoProfilePage(CSHubInternal.getInstance().getMainActivity(), user);
			}
		});

		hub_lv_friend_invite.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
			}
		});
		
		// Contact queries and the network search run off the UI thread; every adapter or view
		// change is posted back with runOnUiThread.
		new Thread(new Runnable() 
		{
			@Override
			public void run()
			{
				// Below SDK level 6 no search runs and only a toast is shown.
				if(Build.VERSION.SDK_INT >= 6)
				{
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							// The dialog is indeterminate and not cancelable, so it stays up until
							// dismissProgressDialog at the end of the UI update below.
							UIAssistance.showProgressDialog(ProgressDialog.show(ActivitySearchFriendsDevice.this, "", getResources().getString(Resource.R("R.string.HUB_NETWORK_LOADING")), true, false, null));
						}
					});
					
					final CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
					
					final ArrayList<User> arr_contact_user = getContacts(getApplicationContext());
					
					// Emails are joined with '|' and the trailing separator is removed, so a@x and
					// b@y give "a@x|b@y". With no contacts the key stays empty.
					StringBuffer search_key = new StringBuffer();
					
					for(int i=0; i<arr_contact_user.size(); i++)
					{
						search_key.append(arr_contact_user.get(i).email+"|");
					}
					if(search_key.length() > 0)
					{
						search_key.deleteCharAt(search_key.length()-1);
					}
					
					final RosemaryWSFriend rosemaryWSFriend = new RosemaryWSFriend();
					// friendSearch returns a map, and its registeredusers entry is taken as the
					// list of members matched by the key, each carrying an email and a status.
					final ArrayList<User> arr_member_user = (ArrayList<User>) rosemaryWSFriend.friendSearch(currentUser, "addressbook", search_key.toString()).get("registeredusers");
					
					// A contact whose email matches a member is merged into that member: nickname
					// "sam" and contact name "Sam Lee" give "sam ( Sam Lee ) ". The i-- keeps the
					// loop from skipping the contact that shifts into slot i after the removal,
					// and break stops comparing a contact that is already gone.
					for(int i=0; i<arr_contact_user.size(); i++)
					{
						for(int j=0; j<arr_member_user.size(); j++)
						{
							if(arr_contact_user.get(i).email.equals(arr_member_user.get(j).email))
							{
								arr_member_user.get(j).nickname = arr_member_user.get(j).nickname + " ( " + arr_contact_user.get(i).nickname + " ) ";
								// the contact is already a member, so it is not offered for invitation
								arr_contact_user.remove(i);
								i--;
								break;
							}
						}
					}
					
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							// Each status maps to a row state: none to request, added to added,
							// request to cancel, and requested to deny/accept. The height grows by
							// one cell for every member returned, whatever its status.
							for(int i=0; i<arr_member_user.size(); i++)
							{
								if( arr_member_user.get(i).status.equals("none"))
								{
									hub_lv_friend_member_adapter.add(arr_member_user.get(i), FriendRequestListViewAdapter.STATE_REQUEST);
								}
								else if( arr_member_user.get(i).status.equals("added") )
								{
									hub_lv_friend_member_adapter.add(arr_member_user.get(i), FriendRequestListViewAdapter.STATE_ADDED);
								}
								else if( arr_member_user.get(i).status.equals("request") )
								{
									hub_lv_friend_member_adapter.add(arr_member_user.get(i), FriendRequestListViewAdapter.STATE_CANCEL);
								}
								else if( arr_member_user.get(i).status.equals("requested") )
								{
									hub_lv_friend_member_adapter.add(arr_member_user.get(i), FriendRequestListViewAdapter.STATE_DENY_ACCEPT);
								}
						
								// The new height only takes effect at the next layout pass.
								hub_lv_friend_member.getLayoutParams().height = hub_lv_friend_member.getLayoutParams().height + cell_height;
							}

							// Child 1 of each ViewChanger is shown only when its list has rows;
							// otherwise the child shown at start stays visible.
							if(hub_lv_friend_member_adapter.getCount() > 0)
							{
								vf_friend_member.setDisplayedChild(1);
							}
							hub_lv_friend_member_adapter.notifyDataSetChanged();

							// Contacts left after the merge matched no member, so they become
							// invite rows.
							for(int i=0; i<arr_contact_user.size(); i++)
							{
								hub_lv_friend_invite_adapter.add(arr_contact_user.get(i), FriendRequestListViewAdapter.STATE_INVITE);
								hub_lv_friend_invite.getLayoutParams().height = hub_lv_friend_invite.getLayoutParams().height + cell_height;
							}

							if(hub_lv_friend_invite_adapter.getCount() > 0)
							{
								vf_friend_invite.setDisplayedChild(1);
							}
							hub_lv_friend_invite_adapter.notifyDataSetChanged();
							
							// The dialog is dismissed only here, after both lists are filled.
							UIAssistance.dismissProgressDialog();
						}
					});
				}
				else
					UIAssistance.showToast(getApplicationContext(), "Support upper Android OS 2.0");
			}
		}).start();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	

	/**
	 * Shows the search field's text as a toast and runs getContacts on the calling thread.
	 */
	public void clickSearch(View v)
	{
		String keyword = editText_search.getText().toString();
		UIAssistance.showToast(this, keyword);
		getContacts(ActivitySearchFriendsDevice.this);
	}
	
	/**
	 * Walks the older Contacts.People table in name order, with the cursor tied to the activity
	 * lifecycle by startManagingCursor.
	 */
	public void getContactsDeprecated()
	{
		Cursor cursor = getContentResolver().query(Contacts.People.CONTENT_URI, null, null, null, "name ASC");
		startManagingCursor(cursor);
		
		while(cursor.moveToNext())
		{
			int nameField = cursor.getColumnIndex("name");
			int numberField = cursor.getColumnIndex("number");
			int idField = cursor.getColumnIndex("_id");
			int emailField = cursor.getColumnIndex("primary_email");
			
			cursor.getString(nameField);
			cursor.getString(numberField);
			cursor.getLong(idField);
			cursor.getString(emailField);
		}
	}
	
	/**
	 * Builds one User per contact with its nickname, its photo and, when present, its first email
	 * as both email and comment. The ContactsContract names are read by reflection instead of
	 * being linked directly. Any lookup failure is printed and leaves the names after it null.
	 */
	public ArrayList<User> getContacts(Context context)
	{
		ArrayList<User> arr = new ArrayList<User>();
		
		Class<?> cls = null;
		Uri CONTENT_URI = null;
		String DISPLAY_NAME = null;
		String _ID = null;
		String HAS_PHONE_NUMBER = null;
		Uri phoneUri = null;
		String CONTACT_ID = null;
		String NUMBER = null;
		Uri emailUri = null;
		String EMAIL_ID = null;
		String DATA = null;
		try
		{
			cls = Class.forName("android.provider.ContactsContract$Contacts");
			CONTENT_URI = (Uri) cls.getField("CONTENT_URI").get(null);
			
			cls = Class.forName("android.provider.ContactsContract$Contacts");
			DISPLAY_NAME = (String) cls.getField("DISPLAY_NAME").get(null);
			
			cls = Class.forName("android.provider.ContactsContract$Contacts");
			_ID = (String) cls.getField("_ID").get(null);
			
			cls = Class.forName("android.provider.ContactsContract$Contacts");
			HAS_PHONE_NUMBER = (String) cls.getField("HAS_PHONE_NUMBER").get(null);
	
			cls = Class.forName("android.provider.ContactsContract$CommonDataKinds$Phone");
			phoneUri = (Uri) cls.getField("CONTENT_URI").get(null);
			
			cls = Class.forName("android.provider.ContactsContract$CommonDataKinds$Phone");
			CONTACT_ID = (String) cls.getField("CONTACT_ID").get(null);
				
			cls = Class.forName("android.provider.ContactsContract$CommonDataKinds$Phone");
			NUMBER = (String) cls.getField("NUMBER").get(null);
	
			cls = Class.forName("android.provider.ContactsContract$CommonDataKinds$Email");
			emailUri = (Uri) cls.getField("CONTENT_URI").get(null);
			
			cls = Class.forName("android.provider.ContactsContract$CommonDataKinds$Email");
			EMAIL_ID = (String) cls.getField("CONTACT_ID").get(null);
			
			cls = Class.forName("android.provider.ContactsContract$CommonDataKinds$Email");
			DATA = (String) cls.getField("DATA").get(null);
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchFieldException e)
		{
			e.printStackTrace();
		}
		
		Cursor contactCursor = null;
		try
		{
			// Without READ_CONTACTS the query throws SecurityException; the permission tag is
			// logged and the still empty list is returned.
			contactCursor = getContentResolver().query(CONTENT_URI, null, null, null, null);
		}
		catch(java.lang.SecurityException ex)
		{
			CSHubInternal.log("mj", "<uses-permission android:name=android.permission.READ_CONTACTS/>");
			return arr;
		}
		
		
		while( contactCursor.moveToNext() )
		{
			User temp_user = new User();
			
            temp_user.nickname = contactCursor.getString(contactCursor.getColumnIndex(DISPLAY_NAME));
            
            // The same _ID column is read twice: as text for the selection strings below, and as a
            // long for the photo URI.
            String id = contactCursor.getString(contactCursor.getColumnIndex(_ID));
            long photoId = contactCursor.getLong(contactCursor.getColumnIndex(_ID));
            
            
            temp_user.bmp_pubavatar = loadContactPhoto(context, getContentResolver(), photoId);
            
            
            String hasPhoneNumber = contactCursor.getString(contactCursor.getColumnIndex(HAS_PHONE_NUMBER));
            if( hasPhoneNumber.equals("1") )
            {
            	// The selection joins the column name and the id as text, such as "<column> = 42".
            	Cursor phoneCursor = (getContentResolver().query(phoneUri, null, CONTACT_ID + " = " + id, null, null));
            	while( phoneCursor.moveToNext() )
            	{
					phoneCursor.getString(phoneCursor.getColumnIndex(NUMBER));
            	}
				phoneCursor.close();
            }
            
            Cursor emailCursor = (getContentResolver().query(emailUri, null, EMAIL_ID + " = " + id, null, null));
            // Only the first email row is used; a contact with none keeps the User's default email
            // and comment.
            if( emailCursor.moveToNext() )
            {
            	String email = emailCursor.getString(emailCursor.getColumnIndex(DATA));
            	temp_user.email = email;
            	temp_user.comment = email;
            }
            emailCursor.close();
            
            
            arr.add(temp_user);
            
        }
        

        contactCursor.close();
        return(arr);
	}
	
	/**
	 * Opens the contact's photo stream by calling
	 * ContactsContract.Contacts.openContactPhotoInputStream through reflection, with a URI built
	 * from contactId. A reflection failure, or a contact with no photo, leaves the stream null,
	 * and the bundled placeholder drawable is decoded instead.
	 */
	public static Bitmap loadContactPhoto(Context context, ContentResolver cr, long contactId)
	{
		
		InputStream photoDataStream = null;
		try
		{
			Class<?> cls = null;
			Uri CONTENT_URI = null;
			cls = Class.forName("android.provider.ContactsContract$Contacts");
			CONTENT_URI = (Uri) cls.getField("CONTENT_URI").get(null);
			
			Method method = null;
			cls = Class.forName("android.provider.ContactsContract$Contacts");
			method = cls.getMethod("openContactPhotoInputStream", ContentResolver.class, Uri.class);
			
			Uri uri = ContentUris.withAppendedId(CONTENT_URI, contactId);
			photoDataStream = (InputStream)method.invoke(null, cr, uri);
		}
		catch (Exception e)
		{
		}
		
		if(photoDataStream == null)
		{
			return BitmapFactory.decodeResource(context.getResources(), Resource.R("R.drawable.state_games_gameicon_onload"));
		}
		else
		{
			Bitmap photo = BitmapFactory.decodeStream(photoDataStream);
			try
			{
				// A failed close is ignored because the bitmap has already been decoded.
				photoDataStream.close();
			}
			catch (IOException e)
			{
			}
			return photo;
		}
	}
	
	
	/**
	 * The row's tag holds its adapter position. The row shows a spinner until the request returns:
	 * on 100 it becomes cancellable, on 300 (the member had asked first) it shows added, and on
	 * any other result it falls back to the request state with a failure toast.
	 */
	public void clickRequestToYou(View v)
	{
		final Integer position = (Integer)v.getTag();
		final CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
		
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				// runOnUiThread runs this at once, because a click handler is already on the UI
				// thread.
				hub_lv_friend_member_adapter.changeState(position, FriendRequestListViewAdapter.STATE_SPINNER, hub_lv_friend_member);
			}
		});
		
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				User user = hub_lv_friend_member_adapter.getItem(position);
				RosemaryWSFriend rosemaryWSFriend = new RosemaryWSFriend();
				
				// The result key is checked before it is read, so a map without it falls to the
				// failure branch.
				final HashMap<String, String> returnObj = rosemaryWSFriend.friendRequest(currentUser, user.uid, user.requestfrom);
				if(returnObj.containsKey("result") && returnObj.get("result").equals("100"))
				{
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							hub_lv_friend_member_adapter.changeState(position, FriendRequestListViewAdapter.STATE_CANCEL, hub_lv_friend_member);
						}
					});
				}
				else if(returnObj.containsKey("result") && returnObj.get("result").equals("300"))
				{
					// result 300: the member had already asked, so the two are now friends
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							hub_lv_friend_member_adapter.changeState(position, FriendRequestListViewAdapter.STATE_ADDED, hub_lv_friend_member);
						}
					});
				}
				else
				{
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							UIAssistance.showToast(ActivitySearchFriendsDevice.this, ActivitySearchFriendsDevice.this.getString(Resource.R("R.string.HUB_FRIENDS_INFO_UPDATE_FAIL")));
							hub_lv_friend_member_adapter.changeState(position, FriendRequestListViewAdapter.STATE_REQUEST, hub_lv_friend_member);
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Withdraws a pending request: on success the row goes back to request, and on failure it
	 * stays at cancel.
	 */
	public void clickCancelToYou(View v)
	{
		requestAction((Integer)v.getTag(), "cancel", FriendRequestListViewAdapter.STATE_CANCEL, FriendRequestListViewAdapter.STATE_REQUEST);
	}
	
	/**
	 * A member who asked me: denying lets the row ask again, accepting shows it added. When the
	 * hub refuses, the row offers deny and accept again with a toast.
	 */
	public void clickDenyToYou(View v)
	{
		requestAction((Integer)v.getTag(), "deny", FriendRequestListViewAdapter.STATE_DENY_ACCEPT, FriendRequestListViewAdapter.STATE_REQUEST);
	}
	
	public void clickAcceptToYou(View v)
	{
		requestAction((Integer)v.getTag(), "accept", FriendRequestListViewAdapter.STATE_DENY_ACCEPT, FriendRequestListViewAdapter.STATE_ADDED);
	}
	
	/**
	 * Sends the action for the row's member: the row shows a spinner until the hub answers, then
	 * the after state, or the before state and a toast when the hub refused.
	 */
	private void requestAction(final int position, final String action, final int before, final int after)
	{
		final CurrentUser currentUser = CSHubInternal.getInstance().getCurrentUser();
		
		// This is called directly, not posted, because the click handlers that call requestAction
		// already run on the UI thread.
		hub_lv_friend_member_adapter.changeState(position, FriendRequestListViewAdapter.STATE_SPINNER, hub_lv_friend_member);
		
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				User user = hub_lv_friend_member_adapter.getItem(position);
				RosemaryWSFriend rosemaryWSFriend = new RosemaryWSFriend();
				// The row keeps the spinner state until the post below replaces it.
				final HashMap<String, String> returnObj = rosemaryWSFriend.friendRequestAction(currentUser, user.uid, action);
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						// "100".equals sends a missing result key, which reads as null, to the
						// failure branch.
						if("100".equals(returnObj.get("result")))
						{
							hub_lv_friend_member_adapter.changeState(position, after, hub_lv_friend_member);
						}
						else
						{
							UIAssistance.showToast(ActivitySearchFriendsDevice.this, ActivitySearchFriendsDevice.this.getString(Resource.R("R.string.HUB_FRIENDS_INFO_UPDATE_FAIL")));
							hub_lv_friend_member_adapter.changeState(position, before, hub_lv_friend_member);
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * Opens the invite page for the contact's email on the main activity; the post runs at once
	 * when called from the UI thread.
	 */
	public void clickInviteToYou(View v)
	{
		final Integer position = (Integer)v.getTag();
		
		final User user = hub_lv_friend_invite_adapter.getItem(position);
		
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				CSHubInternal.log("mj", "Invite : " + user.email);
				Dashboard.startInviteFriendsPage(CSHubInternal.getInstance().getMainActivity(), user.email);
			}
		});
	}
}
