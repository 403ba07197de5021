/*
 * Stands in for a TextureView when drawing. setView grabs one bitmap of the view's current
 * content, and draw paints that bitmap where the view sits in its window. The bitmap is not
 * refreshed unless setView is called again, and recycle frees it.
 */
package com.quatadex.android.ui.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.view.TextureView;
import android.view.View;

/**
 * View wrapper used to handle TextureViews.
 */
public class TextureViewWrapper extends View {
    private TextureView view;

	private Bitmap viewBitmap;

    public TextureViewWrapper(Context context) {
        super(context);
    }

    @SuppressLint("NewApi")
	@Override
    public void draw(android.graphics.Canvas canvas) {
    	// Nothing is drawn before setView, or when no bitmap could be taken.
    	if (view != null && viewBitmap != null) {
    		int[] location = new int[2];
    		view.getLocationInWindow(location);

    		canvas.drawBitmap(viewBitmap, location[0], location[1], null);
    	}
    }

	public TextureView getView() {
		return view;
	}

	public void recycle() {
		if (viewBitmap != null)
			viewBitmap.recycle();
	}


	@SuppressLint("NewApi")
	public void setView(TextureView view) {
		this.view = view;
		// Below API 14 viewBitmap stays null, so draw paints nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			viewBitmap = view.getBitmap();
	}
}
