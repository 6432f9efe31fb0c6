/*
 * Provides the app-wide Volley request queue and image loader. onCreate stores the running
 * instance in a static field, so getInstance returns null before then. The queue and loader are
 * built lazily on first use, and the loader shares the queue. Every request added through
 * addToRequestQueue is tagged with TAG.
 */
package com.dorvotia.utils;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The Application: holds Volley's request queue and image loader for every screen.
 */
public class AppController extends Application {

	public static final String TAG = AppController.class.getSimpleName();

	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;

	private static AppController mInstance;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}

	public static synchronized AppController getInstance() {
		return mInstance;
	}

	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return mRequestQueue;
	}

	public ImageLoader getImageLoader() {
		if (mImageLoader == null) {
			mImageLoader = new ImageLoader(getRequestQueue(), new BitmapCache());
		}
		return mImageLoader;
	}

	public <T> void addToRequestQueue(Request<T> req) {
		// The shared tag lets Volley's cancelAll(TAG) drop every request the app queued at once.
		req.setTag(TAG);
		getRequestQueue().add(req);
	}

	/**
	 * In-memory bitmap cache of an eighth of the heap, sized in kilobytes.
	 */
	static class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
		BitmapCache() {
			// Capacity is counted in kilobytes; with a 256 MB heap that is 262144 KB divided by 8,
			// or 32768 KB.
			super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
		}

		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Entries are weighed in the same kilobyte unit as the capacity; a 100x100 ARGB_8888
			// bitmap is 40000 bytes, which counts as 39.
			return value.getByteCount() / 1024;
		}

		@Override
		public Bitmap getBitmap(String url) {
			return get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			put(url, bitmap);
		}
	}
}
