/*
 * Stands in for a QuataDexView in a view tree, so drawing this wrapper makes that view paint
 * itself onto the canvas.
 */
package com.quatadex.android.ui.util;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/**
 * View wrapper that lets a QuataDexView draw its own screenshot.
 */
public class CustomViewWrapper extends View {
    private QuataDexView view;

    public CustomViewWrapper(Context context) {
        super(context);
    }

    @Override
    public void draw(android.graphics.Canvas canvas) {
    	// setView must be called before draw, or this dereferences a null view.
    	view.takeScreenshot(canvas);
    }

	public QuataDexView getView() {
		return view;
	}

	public void setView(QuataDexView view) {
		this.view = view;
	}
}
