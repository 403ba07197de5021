/*
 * Runs on the GL thread for OpenGLViewWrapper. It restores the render mode the caller saved, reads
 * the surface pixels through the GLSurfaceViewWrapper, and copies them to the top-left of the
 * waiting canvas. It records whether that worked and then releases the latch the drawing thread
 * blocks on.
 */
package com.quatadex.android.ui.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;

import com.quatadex.android.instrumentations.GLSurfaceViewWrapper;
import com.quatadex.android.log.LibLog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

class GlPixelReadTask implements Runnable {
	final OpenGLViewWrapper wrapper;
	final GLSurfaceView view;
	final int renderMode;
	final GLSurfaceViewWrapper glWrapper;
	final Canvas canvas;
	final AtomicBoolean success;
	final CountDownLatch latch;

	GlPixelReadTask(OpenGLViewWrapper wrapper, GLSurfaceView view, int renderMode,
			GLSurfaceViewWrapper glWrapper, Canvas canvas, AtomicBoolean success,
			CountDownLatch latch) {
		this.wrapper = wrapper;
		this.view = view;
		this.renderMode = renderMode;
		this.glWrapper = glWrapper;
		this.canvas = canvas;
		this.success = success;
		this.latch = latch;
	}

	@Override
	public void run() {
		LibLog.d(OpenGLViewWrapper.TAG, "Frame rendered; attempting to read pixels...");

		// Puts back the mode that OpenGLViewWrapper swapped for RENDERMODE_WHEN_DIRTY before
		// requesting a render.
		view.setRenderMode(renderMode);

		Bitmap pixels = glWrapper.savePixels();
		if (pixels != null) {
			LibLog.v(OpenGLViewWrapper.TAG, "OpenGL pixels read successfully");
			// The source and destination rectangles are the same size, so pixels are copied one to
			// one at the canvas origin with no scaling.
			canvas.drawBitmap(pixels,
					new Rect(0, 0, pixels.getWidth(), pixels.getHeight()),
					new Rect(0, 0, pixels.getWidth(), pixels.getHeight()), null);
			success.set(true);
		} else {
			LibLog.i(OpenGLViewWrapper.TAG, "Could not read OpenGL pixels");
			success.set(false);
		}

		// The latch is counted down after success is set, so the waiting thread reads the final
		// result.
		latch.countDown();
	}
}
