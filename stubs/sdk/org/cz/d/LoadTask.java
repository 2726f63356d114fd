/*
 * Plain stand-in for the ad/offer SDK's class org.cz.d.LoadTask: hands the app at the page's url
 * to the system's download manager, then closes the loading page.
 */
package org.cz.d;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

public class LoadTask implements Runnable {
	private KActivity activity;

	public LoadTask(KActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(activity.response.url));
		request.setTitle(activity.response.name);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
		activity.handler.post(new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		});
	}
}
