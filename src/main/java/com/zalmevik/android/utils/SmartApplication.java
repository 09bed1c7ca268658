/*
 * onCreate sets both static references to this object and builds the Dagger NetComponent, so
 * getInstance and REF_SMART_APPLICATION are set only once the application has started. The Volley
 * queue, the image loader on top of it and the DataHelper are made on first request, and the
 * synchronized getters build each of them only once.
 */
package com.zalmevik.android.utils;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.zalmevik.android.dagger.AppModule;
import com.zalmevik.android.dagger.DaggerNetComponent;
import com.zalmevik.android.dagger.NetComponent;
import com.zalmevik.android.dagger.NetModule;

import java.io.IOException;

/**
 * The application: holds the Volley queue and image loader, the local database tables and the
 * Dagger graph.
 */
public class SmartApplication extends Application {

	/**
	 * Name of the log file that SmartSuperActivity appends to under sdcard/.
	 */
	public static final String LOGFILENAME = "zalmevik_log.txt";

	public static SmartApplication REF_SMART_APPLICATION;
	private static SmartApplication mInstance;

	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;
	private DataHelper mDataHelper;
	private NetComponent mNetComponent;

	@Override
	public void onCreate() {
		super.onCreate();
		REF_SMART_APPLICATION = this;
		mInstance = this;
		mNetComponent = DaggerNetComponent.builder()
				.appModule(new AppModule(this))
				.netModule(new NetModule())
				.build();
	}

	public static synchronized SmartApplication getInstance() {
		return mInstance;
	}

	public synchronized RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return mRequestQueue;
	}

	/**
	 * The tag lets WebserviceHandler cancel requests by method name.
	 */
	public <T> void addToRequestQueue(Request<T> req, String tag) {
		req.setTag(tag);
		getRequestQueue().add(req);
	}

	public synchronized ImageLoader getImageLoader() {
		if (mImageLoader == null) {
			// The loader sends its requests through the same queue and keeps decoded bitmaps in
			// the cache below.
			mImageLoader = new ImageLoader(getRequestQueue(), new LruBitmapCache());
		}
		return mImageLoader;
	}

	public NetComponent getNetComponent() {
		return mNetComponent;
	}

	/**
	 * The database is opened on first use, from whichever thread asks first.
	 */
	public synchronized DataHelper getDataHelper() {
		if (mDataHelper == null) {
			try {
				mDataHelper = new DataHelper(this);
			} catch (IOException e) {
				// Turned into an unchecked exception so callers need no try block. A failed open
				// leaves mDataHelper null, so the next call tries again.
				throw new IllegalStateException("Cannot open the database", e);
			}
		}
		return mDataHelper;
	}

	/**
	 * Memory cache of the image loader, sized to an eighth of the heap (in kilobytes).
	 */
	private static class LruBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

		LruBitmapCache() {
			// For example, a 256 MB heap limit is 262144 KB, which gives a cap of 32768 KB.
			super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
		}

		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Counted in KB to match the cap: a 1000 × 1000 ARGB_8888 bitmap is 4,000,000 bytes,
			// which comes to 3906 KB.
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
