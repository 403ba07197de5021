/*
 * Reads a GL view's pixels through its wrapper, paints them into a caller's canvas and reports the
 * outcome through a shared flag and latch. The caller supplies the render mode to restore, the
 * target rectangle and a latch to wait on. run sets the flag before counting down, so a thread
 * waiting on the latch sees the final value.
 */
package com.quatadex.android.report;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;

import com.quatadex.android.instrumentations.GLSurfaceViewWrapper;
import com.quatadex.android.log.LibLog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

class ReadPixelsTask implements Runnable {

    final ScreenshotHelper helper;
    final GLSurfaceView glView;
    final int renderMode;
    final GLSurfaceViewWrapper wrapper;
    final Canvas canvas;
    final Rect destRect;
    final AtomicBoolean success;
    final CountDownLatch doneLatch;

    ReadPixelsTask(ScreenshotHelper helper, GLSurfaceView glView, int renderMode, GLSurfaceViewWrapper wrapper, Canvas canvas, Rect destRect, AtomicBoolean success, CountDownLatch doneLatch) {
        this.helper = helper;
        this.glView = glView;
        this.renderMode = renderMode;
        this.wrapper = wrapper;
        this.canvas = canvas;
        this.destRect = destRect;
        this.success = success;
        this.doneLatch = doneLatch;
    }

    @Override
    public void run() {
        LibLog.d(ScreenshotHelper.TAG, "Frame rendered; attempting to read pixels...");
        // The stored render mode is put back before the read, whatever the read then yields.
        glView.setRenderMode(renderMode);

        Bitmap result = wrapper.savePixels();

        if (result != null) {
            LibLog.v(ScreenshotHelper.TAG, "OpenGL pixels read successfully");
            // The whole bitmap is the source rectangle, so it is stretched or shrunk to fit
            // destRect.
            canvas.drawBitmap(result, new Rect(0, 0, result.getWidth(), result.getHeight()), destRect, null);
            success.set(true);
        } else {
            LibLog.i(ScreenshotHelper.TAG, "Could not read OpenGL pixels");
            success.set(false);
        }

        doneLatch.countDown();
    }
}
