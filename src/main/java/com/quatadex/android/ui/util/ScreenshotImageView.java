/*
 * An ImageView that fills itself from local image files through a LocalAsyncImageLoader created
 * for it. It loads them either at original size or scaled, the scaled form optionally reporting to
 * a LoadNotify.
 */
package com.quatadex.android.ui.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ScreenshotImageView extends ImageView {
	LocalAsyncImageLoader localAsyncImageLoader;

	public ScreenshotImageView(Context context) {
		super(context);

		init();
	}

	public ScreenshotImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	public ScreenshotImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	void init() {
		// In the layout editor no loader is created, so the load methods would hit a null loader
		// there.
		if (!isInEditMode())
			localAsyncImageLoader = new LocalAsyncImageLoader(this);
	}

	/**
	 * All load methods pass a file path, not a URL, to LocalAsyncImageLoader.
	 */
	public void loadBitmap(String path) {
		localAsyncImageLoader.loadOriginal(path);
	}

	public void loadScaledBitmap(String path) {
		localAsyncImageLoader.loadScaled(path);
	}

	public void loadScaledBitmap(String path, LocalAsyncImageLoader.LoadNotify notify) {
		localAsyncImageLoader.loadScaled(path, notify);
	}

}
