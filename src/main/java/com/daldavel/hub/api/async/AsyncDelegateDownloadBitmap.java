/*
 * Callback contract for a bitmap result; failure carries no details.
 */
package com.daldavel.hub.api.async;

import android.graphics.Bitmap;

public interface AsyncDelegateDownloadBitmap
{	
	public void onSuccess(Bitmap bitmap);
	public void onFail();
}
