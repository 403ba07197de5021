/*
 * Background job for AsyncImageLoader. It fetches a URL, decodes the content into a bitmap and
 * caches successful results. It then posts the bitmap, or null, to a handler so the callback runs
 * on the thread that created the task.
 */
package com.quatadex.android.ui.util;

import android.graphics.Bitmap;
import android.os.Handler;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

@NBSInstrumented
class ImageLoadTask implements Runnable {
	final String url;
	final AsyncImageLoader.Callback callback;
	final SmallBitmapCache cache;

	/**
	 * new Handler() binds to the Looper of the constructing thread, the one calling loadImage, so
	 * that thread must have a Looper.
	 */
	Handler handler = new Handler();

	public ImageLoadTask(String url, AsyncImageLoader.Callback callback, SmallBitmapCache cache) {
		this.url = url;
		this.callback = callback;
		this.cache = cache;
	}

	/**
     * Creates the runnable posted to the handler once loading has finished.
     */
	static Runnable createRunnable(Bitmap bmp, String url, AsyncImageLoader.Callback callback) {
		return new ImageLoadedRunnable(bmp, url, callback);
	}

	/**
	 * Hands the bitmap, or null when loading failed, to the callback.
	 */
	static class ImageLoadedRunnable implements Runnable {
		final Bitmap bmp;
		final String url;
		final AsyncImageLoader.Callback callback;

		ImageLoadedRunnable(Bitmap bmp, String url, AsyncImageLoader.Callback callback) {
			this.bmp = bmp;
			this.url = url;
			this.callback = callback;
		}

		@Override
		public void run() {
			callback.onImageLoaded(bmp, url);
		}
	}

	Bitmap loadAndCache(String url) {
		Bitmap bmp = downloadBitmap(url);
		// Failed loads are not cached, so a later request for the same URL tries the download
		// again.
		if (null != bmp)
			cache.put(url, bmp);
		return bmp;
	}

	Bitmap downloadBitmap(String url) {
		Bitmap b = null;
		try {
			// A malformed URL or an I/O error is swallowed and leaves b null.
			InputStream is = (InputStream) new URL(url).getContent();
			// Decodes through the NBS instrumentation wrapper of BitmapFactory; a null stream
			// gives a null bitmap.
			b = null == is ? null : NBSBitmapFactoryInstrumentation.decodeStream(is);
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		}
		return b;
	}

	@Override
	public void run() {
		Bitmap bmp = loadAndCache(url);

		// The result is posted even when bmp is null, so the callback also learns of failures.
		handler.post(createRunnable(bmp, url, callback));
	}

}
