/*
 * Loads bitmaps by URL. It answers from a shared LRU cache when it can, and otherwise hands the
 * work to a three-thread pool through ImageLoadTask, which downloads, caches and calls back.
 * cancel stops the pool and empties the cache; loads after that are only logged.
 */
package com.quatadex.android.ui.util;

import android.graphics.Bitmap;

import com.quatadex.android.QuataDexLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class AsyncImageLoader {
	private final static String TAG = AsyncImageLoader.class.getSimpleName();
	/** Bytes of bitmaps kept, e.g. 64 avatars of 64x64 pixels at 4 bytes each. */
	private static final int CACHE_SIZE = 1024 * 1024;

	public interface Callback {
		public void onImageLoaded(Bitmap bmp, String url);
	}

	/**
	 * getInstance returns one process-wide cache, so every loader shares it, and CACHE_SIZE only
	 * applies if this is the first call; evictAll in cancel clears it for all loaders.
	 */
	SmallBitmapCache cache = SmallBitmapCache.getInstance(CACHE_SIZE);
	ExecutorService executor = Executors.newFixedThreadPool(3);

	public void cancel() {
		executor.shutdownNow();
		cache.evictAll();
	}

	public void loadImage(String url, Callback callback) {
		// A hit calls back at once on the caller's thread, while a miss calls back later.
		Bitmap bmp = cache.get(url);
		if (null == bmp)
			loadImageAsync(url, callback);
		else
			callback.onImageLoaded(bmp, url);
	}

	void loadImageAsync(String url, Callback callback) {
		try {
			executor.execute(new ImageLoadTask(url, callback, cache));
		} catch (RejectedExecutionException e) {
			QuataDexLog.w(TAG, "Executor was unable to complete a task.");
		}
	}

}
