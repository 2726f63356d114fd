/*
 * Gives each ImageView a bitmap from an in-memory map, a file cache or the network, using a single
 * low-priority background thread. bindImage shows a bitmap from memory at once. Otherwise it shows
 * the stub drawable and pushes a request onto a shared stack, which the worker pops newest first.
 * The worker fetches through getBitmap, stores non-null results in the map, and posts them to the
 * UI thread only while the view's tag still equals the url. The delegate gets the cache directory
 * during construction and may replace each downloaded bitmap before it is written to disk. destroy
 * sets the fields to null, so it must be the last call.
 */
package com.daldavel.hub.httpclient;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class ImageLoader {

    // Synchronized, as the UI thread reads it while the loader thread fills it.
    private Map<String, Bitmap> softCacheMemory = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    private File cacheDir = null;
    private Context mContext = null;
	private ImageLoaderDelegate mDelegate = null;
    private PhotosQueue photosQueue = null;
    /**
     * Created once in the constructor and started by the first queued request. A Thread cannot be
     * started twice, so once stopThread or destroy ends it, queued requests are no longer served.
     */
    private PhotosLoader photoLoaderThread = null;
    private int id_drawable_default;

	/**
	 * The cache directory is the app cache dir plus cacheDirPath, created if absent. The delegate
	 * is called synchronously before the constructor returns, so it must be non-null.
	 */
	public ImageLoader(Context ctx, int stub_id, String cacheDirPath, ImageLoaderDelegate delegate) {
		mContext = ctx;
		id_drawable_default = stub_id;

		cacheDir = new File(ctx.getCacheDir()+"/"+cacheDirPath+"/");

		if(cacheDir.exists()==false) cacheDir.mkdirs();

		mDelegate = delegate;
		photosQueue = new PhotosQueue();
		photoLoaderThread = new PhotosLoader();
		
		
		delegate.onReadyCachePath(cacheDir);
	}

	public int getStubID() {
		return id_drawable_default;
	}

	public File getCachePath() {
		return cacheDir;
	}

	/**
	 * Must run on the UI thread because it touches the view. The worker casts the view's tag to
	 * String and compares it with the url, so callers set the tag to the url before binding.
	 */
	public void bindImage(String url, Activity activity, ImageView imageView) {
		if (softCacheMemory.containsKey(url)) {
			imageView.setImageBitmap(softCacheMemory.get(url));
		} else {
			addQueueWithLoader(url, activity, imageView);
			imageView.setImageResource(id_drawable_default);
		}
	}

	private void addQueueWithLoader(String url, Activity activity, ImageView imageView) {
		// Drops earlier pending requests for this same view, so a reused view only loads its
		// latest url. notifyAll wakes the worker if it waits in run.
		photosQueue.Clean(imageView);
		Loader p = new Loader(url,imageView);

		synchronized (photosQueue.loaderQueue) {
			photosQueue.loaderQueue.push(p);           
			photosQueue.loaderQueue.notifyAll();
		}

		//start thread if it's not started yet
		if(photoLoaderThread.getState() == Thread.State.NEW) {
			photoLoaderThread.start();
		}
	}

	/**
	 * Runs on the worker thread. The file name is the decimal url.hashCode(); for example "a" maps
	 * to file "97". Urls with equal hash codes share one file.
	 */
	private Bitmap getBitmap(String url) {

		Bitmap bmp;
		String filename = String.valueOf(url.hashCode());
		File file = new File(cacheDir, filename);

		bmp = Util.decodeFile(file);
		
		if(bmp==null) {

			InputStream is = null;
			OutputStream os = null;
			FlushedInputStream fis = null;
			try {
				java.net.URL sendUrl = new java.net.URL(url);
				HttpURLConnection conn = (HttpURLConnection) sendUrl.openConnection();
				conn.setDoInput(true);

				conn.connect();

				is = conn.getInputStream();

				fis = new FlushedInputStream(is);

				bmp = BitmapFactory.decodeStream(fis);

				// The delegate's returned bitmap, not the decoded one, is both written to the file
				// and returned.
				bmp = mDelegate.onReadyHardCacheImage(bmp, file);

				os = new FileOutputStream(file);
				os.write(Util.getByteArrFromBitmap(bmp));

				os.close();
				is.close();
				fis.close();

				// A null bitmap here becomes the decoded stub drawable, which run then stores in
				// memory under this url.
				if(bmp==null) {
					bmp = BitmapFactory.decodeResource(mContext.getResources(),id_drawable_default);
				}

			} catch (Exception e) {
				e.printStackTrace();
				CSHubInternal.log("mj", "12-07 18:33:52.195: WARN/System.err(16279): java.io.IOException: BufferedInputStream is closed with"+url);
				// Any failure, including the decode or the file write, gives null: the view shows
				// the default drawable and nothing is cached, so a later bind tries again.
				bmp = null;
			}
		}

		return bmp;
	}


	public void stopThread() {
		// Ends the worker either inside wait, through InterruptedException, or at the
		// Thread.interrupted check after the current request.
		photoLoaderThread.interrupt();
	}

	/**
	 * Empties the memory map and deletes every file in the cache directory. Pending requests stay
	 * queued.
	 */
	public void clearCache() {
		softCacheMemory.clear();
		File[] files = cacheDir.listFiles();
		for(File f:files) {
			f.delete();
		}
	}

	//task for the queue
	private class Loader {
		public String url;
		public ImageView imageView;

		public Loader(String u, ImageView i) {
			url = u; 
			imageView = i;
		}
	}

	/**
	 * Used LIFO, so the most recently bound view loads first. Every access that changes it
	 * synchronizes on loaderQueue.
	 */
	class PhotosQueue {
		private Stack<Loader> loaderQueue = new Stack<Loader>();

		public void Clean(ImageView image) {
			// Under the queue's lock, as the loader thread pops it.
			synchronized(loaderQueue) {
				// j advances only when nothing is removed, because removal shifts later entries
				// down one place. Views are matched by identity.
				for(int j = 0; j< loaderQueue.size();) {
					if(loaderQueue.get(j).imageView == image) {
						loaderQueue.remove(j);
					}
					else {
						++j;
					}
				}
			}
		}
	}

	class PhotosLoader extends Thread {
		public PhotosLoader(){
			setPriority(Thread.MIN_PRIORITY);
		}

		@Override
		public void run() {
			try {
				while(true) {
					// This checks and waits under the same lock that push and notifyAll use in
					// addQueueWithLoader, so a push cannot slip in between.
					synchronized(photosQueue.loaderQueue) {
						if(photosQueue.loaderQueue.size()==0) {
							photosQueue.loaderQueue.wait();
						}
					}

					// Read without the lock, which is why the size is checked again after locking.
					if(photosQueue.loaderQueue.size()!=0) {
						Loader loader;
						synchronized(photosQueue.loaderQueue) {
							// Clean may have emptied the queue since the check above.
							if(photosQueue.loaderQueue.size()==0) continue;
							loader=photosQueue.loaderQueue.pop();
						}

						Bitmap bmp = getBitmap(loader.url);

						if(bmp != null) softCacheMemory.put(loader.url, bmp); 

						// Skips display when the view was rebound to another url meanwhile, so a
						// stale bitmap never overwrites a newer one.
						if(((String)loader.imageView.getTag()).equals(loader.url)) {
							BitmapDisplayer bd = new BitmapDisplayer(bmp, loader.imageView);
							// The view's context must be an Activity, because only an Activity
							// offers runOnUiThread.
							Activity a = (Activity)loader.imageView.getContext();

							a.runOnUiThread(bd);
						}

					}

					// Thread.interrupted also clears the flag, so this only catches an interrupt
					// that arrived during the last request.
					if(Thread.interrupted()) break;
				}
			} catch (InterruptedException e) {
				//allow thread to exit
			} catch (NullPointerException e) {
				// to catch nullpointer Exception when app was terminated.
			}
		}
	}

	/**
	 * Runs on the UI thread through runOnUiThread. A null bitmap shows the stub drawable.
	 */
	class BitmapDisplayer implements Runnable {
		Bitmap bitmap;
		ImageView imageView;
		public BitmapDisplayer(Bitmap b, ImageView i){
			bitmap=b;imageView=i;
		}
		public void run() {
			if(bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
			else {
				imageView.setImageResource(id_drawable_default);
			}
		}
	}

	public void destroy() {
		Set<String> keys = softCacheMemory.keySet();
		// Iterating needs the map's own lock, as the loader thread may still add to it.
		synchronized(softCacheMemory) {
			Iterator<String> keysIterator = keys.iterator();

			while(keysIterator.hasNext()){
				String key=keysIterator.next();
				try{
					Bitmap bitmap=softCacheMemory.get(key);
					bitmap.recycle();				
					// Replacing the value of an existing key is not a structural change, so the
					// iterator stays valid.
					softCacheMemory.put(key, null);
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			softCacheMemory.clear();
		}
		cacheDir = null;
		mContext = null;
		mDelegate = null;
		softCacheMemory = null;
		photosQueue.loaderQueue.clear();
		photosQueue.loaderQueue = null;
		photosQueue = null;
		photoLoaderThread.interrupt();
		photoLoaderThread = null;
	}

	/**
	 * Some streams return 0 from skip before the end. BitmapFactory relies on skip, so reading a
	 * byte forces progress. For n = 10 where in.skip returns 0, one byte is read and counted, then
	 * skip(9) is tried.
	 */
	class FlushedInputStream extends FilterInputStream {
		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				if (bytesSkipped == 0L) {
					int b = read();
					if (b < 0) {
						break;  // we reached EOF
					} else {
						bytesSkipped = 1;
					}
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}

}
