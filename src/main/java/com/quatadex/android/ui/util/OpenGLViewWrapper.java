/*
 * Stands in for a GLSurfaceView when the view tree is drawn to a canvas. draw first tries to copy
 * the real pixels. It switches the GL view to on-request rendering, asks for a frame, queues a
 * GlPixelReadTask on the GL thread, and blocks until that task releases a latch. If no
 * GLSurfaceViewWrapper is set or the read fails, it draws a bordered "OpenGL" placeholder instead.
 * setGlView must be called before draw, and the GL view is hidden after each draw.
 */
package com.quatadex.android.ui.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLSurfaceView;
import android.view.View;

import com.quatadex.android.instrumentations.GLSurfaceViewWrapper;
import com.quatadex.android.log.LibLog;
import com.quatadex.android.util.Common;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * View wrapper used to handle OpenGL views.
 */
public class OpenGLViewWrapper extends View {
    static final String TAG = OpenGLViewWrapper.class.getSimpleName();

    private GLSurfaceView glView;
    /**
     * While this is null, real content is never read and the placeholder is drawn.
     */
    GLSurfaceViewWrapper glWrapper;

    private Paint borderPaint = new Paint();
	private Paint watermarkPaint;

    public OpenGLViewWrapper(Context context) {
        super(context);

        // Half-transparent black, one pixel wide, outlining the placeholder.
        borderPaint.setARGB(128, 0, 0, 0);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1.0f);

        watermarkPaint = new Paint();
        watermarkPaint.setTextAlign(Paint.Align.CENTER);
        watermarkPaint.setLinearText(true);
        watermarkPaint.setARGB(128, 64, 64, 64);
        watermarkPaint.setTypeface(Typeface.MONOSPACE);
        watermarkPaint.setTextSize(24);
    }

	private void drawGLView(GLSurfaceView glView, Canvas canvas) {
		int[] location = new int[2];
        glView.getLocationOnScreen(location);

        LibLog.v(TAG, "Attempting to overlay actual OpenGL content...");

        // A false result covers both a missing wrapper and a failed pixel read.
        if (!overlayGLSurfaceContent(glView, canvas)) {
        	overlayGLWatermark(canvas);
        }
	}

	private boolean overlayGLSurfaceContent(GLSurfaceView glView, Canvas canvas) {
    	boolean success = false;

        if (glView == null) {
            throw new IllegalArgumentException("GLSurfaceView must not be null");
        }
        if (canvas == null) {
            throw new IllegalArgumentException("Canvas must not be null");
        }


        if (glWrapper == null) {
            LibLog.d(TAG, "No GLSurfaceViewWrapper found for this GLSurfaceView");
        } else {
            LibLog.v(TAG, "Waiting for GL rendering pass...");

            int renderMode = glView.getRenderMode();
            // The original mode is kept in renderMode and put back by the task on the GL thread
            // after a single frame is requested.
            glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            glView.requestRender();

            CountDownLatch latch = new CountDownLatch(1);
            AtomicBoolean canvasOpDone = new AtomicBoolean();
            // queueEvent runs the task on the GL thread, where the GL context for reading pixels
            // is current.
            glView.queueEvent(new GlPixelReadTask(this, glView, renderMode, glWrapper, canvas, canvasOpDone, latch));

            // Blocks this drawing thread until the task has written the canvas and set
            // canvasOpDone.
            Common.waitOnLatch(latch);
            success = canvasOpDone.get();
        }
        return success;
    }

    private void overlayGLWatermark(Canvas canvas) {
        LibLog.w(TAG, "Unable to overlay OpenGL content; using placeholder instead");

        // For example, a 200x100 view gives a rect from 4,4 to 196,96, so the text is centred at x
        // = 4 + 96 = 100 with its baseline at y = 46 + 4 = 50.
        Rect rect = new Rect(0, 0, getWidth(), getHeight());
        rect.inset(4, 4);
        canvas.drawRect(rect, borderPaint);

        canvas.drawText("OpenGL", rect.left + (rect.width() / 2),
                ((rect.height() / 2) + rect.top), watermarkPaint);
    }

    @Override
    public void draw(android.graphics.Canvas canvas) {
    	drawGLView(glView, canvas);
        // The GL view is hidden after every draw, whether or not real pixels were copied.
        glView.setVisibility(View.GONE);
    }

	public GLSurfaceView getGlView() {
		return glView;
	}

	public void setGlView(GLSurfaceView glView) {
		this.glView = glView;
	}

	public void setWrapper(GLSurfaceViewWrapper glWrapper) {
		this.glWrapper = glWrapper;
	}
}
