/*
 * A process-wide LRU cache of bitmaps keyed by string, limited by the total bytes of its bitmaps
 * rather than by entry count.
 */
package com.quatadex.android.ui.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.LruCache;

@SuppressLint("NewApi")
public class SmallBitmapCache extends LruCache<String, Bitmap> {
	private static SmallBitmapCache mInstance;

	private SmallBitmapCache(int cacheSizeInBytes) {
		super(cacheSizeInBytes);
	}

	public static SmallBitmapCache getInstance(int maxSize) {
		// Created lazily without synchronization; once it exists, later maxSize arguments are
		// ignored.
		if(mInstance == null)
			mInstance = new SmallBitmapCache(maxSize);
		return mInstance;
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		// For example, a 64x64 ARGB_8888 bitmap counts as 256 row bytes × 64 rows = 16384 bytes.
		return value.getRowBytes() * value.getHeight();
	}

}
