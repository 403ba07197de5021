/*
 * Contract for views that paint their own picture into a given canvas, as CustomViewWrapper asks
 * them to.
 */
package com.quatadex.android.ui.util;

import android.graphics.Canvas;

public interface QuataDexView {
	public void takeScreenshot(Canvas canvas);
}
