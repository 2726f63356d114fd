/*
 * Plain stand-in for the ad/offer SDK's class org.cz.d.StartupTask: when the panel opens, sends
 * the recorded actions to the server in the background, and clears them once it took them.
 */
package org.cz.d;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class StartupTask implements Runnable {
	private Context context;

	public StartupTask(Context context) {
		this.context = context.getApplicationContext();
		new Thread(this).start();
	}

	@Override
	public void run() {
		ActionRecorder recorder = new ActionRecorder(context);
		String actions = recorder.get(0);
		if (actions.length() == 0)
			return;
		RequestBuilder request = new RequestBuilder("");
		request.add("actions", actions);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(ServerConfig.URL).openConnection();
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(request.build());
			out.close();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
				recorder.clear(0);
			conn.disconnect();
		} catch (IOException e) {
			Log.w(Constants.LOG_TAG, "actions not sent: " + e);
		}
	}
}
