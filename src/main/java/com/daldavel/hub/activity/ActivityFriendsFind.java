/*
 * Shows a list of find-friend options, each pairing a fixed label with an action. Tapping a row
 * runs the action of the entry at that position. Each action given here has an empty body, so a
 * tap does nothing unless a subclass supplies other entries through getEntries.
 */
package com.daldavel.hub.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.daldavel.hub.api.resource.Resource;

public class ActivityFriendsFind extends Activity {
	/**
	 * One menu row: getString gives its label and run is called when it is tapped.
	 */
	protected interface Entry {
		public String getString();
		public void run();
	}
	
	/**
	 * Protected so subclasses can supply their own entries. The array order is the row order.
	 */
	protected Entry[] getEntries() {
		return new Entry[]{
				new Entry() {
					public String getString() {return "컴투스허브에서 찾기";}
					public void run() {}
				},
				new Entry() {
					public String getString() {return "주소록에서 찾기";}
					public void run() {}
				},
				new Entry() {
					public String getString() {return "구글 주소록 찾기";}
					public void run() {}
				},
				new Entry() {
					public String getString() {return "친구 초대하기";}
					public void run() {}
				},
		};
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(Resource.R("R.layout.hub_activity_find_friends"));
		
		ListView lv = (ListView)findViewById(Resource.R("R.id.hub_lv_find_friends"));
		// Labels are copied in the same order, so a row's position indexes both names and entries.
		final Entry[] entries = getEntries();
		String[] names = new String[entries.length];
		for (int i = 0; i < entries.length; i++) {
			names[i] = entries[i].getString();
		}
		lv.setAdapter(new ArrayAdapter<String>(this, Resource.R("R.layout.hub_item_find_friends_cell"), names));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				entries[position].run();
			}
		});
	}

	@Override
    protected void onResume() {
        super.onResume();
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
        	case KeyEvent.KEYCODE_BACK:
        		onBackPressed();
        		return true;
        }
        return super.onKeyDown(keyCode, event);
	}
    
    @Override
	public void onBackPressed() {
    	finish();
    }
}
