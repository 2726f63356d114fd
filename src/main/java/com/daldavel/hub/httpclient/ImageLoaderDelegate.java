/*
 * Callbacks from ImageLoader: the cache directory once, then each downloaded bitmap before it is
 * saved.
 */
package com.daldavel.hub.httpclient;

import android.graphics.Bitmap;

import java.io.File;

public interface ImageLoaderDelegate {
	public void onReadyCachePath(File cacheDirPath);
	public Bitmap onReadyHardCacheImage(Bitmap decodeStream, File outFile);
}
