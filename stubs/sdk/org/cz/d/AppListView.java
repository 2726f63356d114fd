/*
 * Plain stand-in for the ad/offer SDK's class org.cz.d.AppListView: the list of offered apps of
 * one kind (0 recommended, 1 hot, 5 more), as the SDK keeps it in shared preferences
 * ("cz_apps", key "list" + kind: one encoded AppInfo a line); a tap hands the app to the listener.
 */
package org.cz.d;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class AppListView extends ListView {
	public AppListView(Context context, int kind, final AppClickListener listener) {
		super(context);
		final DataManager data = new DataManager();
		data.parse(context.getSharedPreferences("cz_apps", Context.MODE_PRIVATE)
				.getString("list" + kind, null));
		ArrayList<String> names = new ArrayList<String>();
		for (AppInfo info : data.apps)
			names.add(info.name);
		setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onAppClick(data.apps.get(position));
			}
		});
	}
}
