package com.quatadex.android.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.quatadex.android.log.LibLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Loads an image file into its ImageView: the file is decoded on a background thread and the
 * bitmap is set on the main thread.
 */
@NBSInstrumented
public class LocalAsyncImageLoader {
	private final static String TAG = LocalAsyncImageLoader.class.getSimpleName();

	/**
	 * A scaled image keeps at least this fraction of the display size on each side.
	 */
	private static final int SCALE_DIVISOR = 3;

	public interface LoadNotify {
		void loadNotify();
	}

	/**
	 * Shared by all loaders, so the many thumbnails of a screen do not each start threads.
	 */
	static final ExecutorService executor = Executors.newFixedThreadPool(2);

	final ImageView imageView;
	final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * The path of the latest request; a result for any older path is dropped.
	 */
	String currentPath;

	public LocalAsyncImageLoader(ImageView imageView) {
		this.imageView = imageView;
	}

	public void loadOriginal(String path) {
		load(path, false, new LoaderNotify(this));
	}

	public void loadScaled(String path) {
		loadScaled(path, new LoaderNotify(this));
	}

	/**
	 * notify is called on the main thread, and only after a bitmap has been set.
	 */
	public void loadScaled(String path, LoadNotify notify) {
		load(path, true, notify);
	}

	/**
	 * A null or empty path loads nothing and leaves the view as it is.
	 */
	void load(String path, boolean scaled, LoadNotify notify) {
		currentPath = path;
		if (TextUtils.isEmpty(path))
			return;
		try {
			executor.execute(new LoadTask(this, path, scaled, notify));
		} catch (RejectedExecutionException e) {
			LibLog.w(TAG, "Executor was unable to complete a task.");
		}
	}

	/**
	 * Returns null when the file is missing, does not decode, or does not fit in memory.
	 */
	Bitmap decode(String path, boolean scaled) {
		try {
			if (!scaled)
				return NBSBitmapFactoryInstrumentation.decodeFile(path);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			if (options.outWidth <= 0 || options.outHeight <= 0)
				return null;

			// Halves the size while both sides stay at least a third of the display; a 1080x1920
			// screenshot on a 1080x1920 display gives a sample size of 2 (540x960).
			DisplayMetrics displayMetrics = imageView.getResources().getDisplayMetrics();
			int minWidth = displayMetrics.widthPixels / SCALE_DIVISOR;
			int minHeight = displayMetrics.heightPixels / SCALE_DIVISOR;
			int sampleSize = 1;
			while (options.outWidth / (sampleSize * 2) >= minWidth
					&& options.outHeight / (sampleSize * 2) >= minHeight)
				sampleSize *= 2;

			options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			LibLog.w(TAG, "Not enough memory to load " + path);
			return null;
		}
	}

	/**
	 * Decodes on an executor thread and posts the result to the main thread.
	 */
	static class LoadTask implements Runnable {
		final LocalAsyncImageLoader loader;
		final String path;
		final boolean scaled;
		final LoadNotify notify;

		LoadTask(LocalAsyncImageLoader loader, String path, boolean scaled, LoadNotify notify) {
			this.loader = loader;
			this.path = path;
			this.scaled = scaled;
			this.notify = notify;
		}

		@Override
		public void run() {
			Bitmap bmp = loader.decode(path, scaled);
			loader.handler.post(new BitmapSetter(loader, path, bmp, notify));
		}
	}

	/**
	 * Sets the decoded bitmap, unless a newer path was requested meanwhile or decoding failed.
	 */
	static class BitmapSetter implements Runnable {
		final LocalAsyncImageLoader loader;
		final String path;
		final Bitmap bitmap;
		final LoadNotify notify;

		BitmapSetter(LocalAsyncImageLoader loader, String path, Bitmap bitmap, LoadNotify notify) {
			this.loader = loader;
			this.path = path;
			this.bitmap = bitmap;
			this.notify = notify;
		}

		@Override
		public void run() {
			if (bitmap == null || !path.equals(loader.currentPath))
				return;
			loader.imageView.setImageBitmap(bitmap);
			notify.loadNotify();
		}
	}
}
