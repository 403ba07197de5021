/*
 * Captures what a GLSurfaceView draws as a Bitmap. wrap receives the GL object of the view this
 * wrapper is installed on, stores it in an AtomicReference and returns it unchanged. savePixels
 * later reads the frame through that GL with glReadPixels, flips and recolours the rows, and
 * builds a Bitmap from them. The pixels array and the screenshotCache bitmap are shared state,
 * reused across captures and released by setScreenshotCacheEnabled(false). savePixels returns null
 * until wrap has run, or when memory runs out.
 */
package com.quatadex.android.instrumentations;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.View;

import com.quatadex.android.log.LibLog;

import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicReference;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/**
 * Wraps the OpenGL ES context of a {@link GLSurfaceView} so that its drawing can be
 * captured as a screenshot with {@link #savePixels()}.
 */
public class GLSurfaceViewWrapper implements GLSurfaceView.GLWrapper {

    private static final String TAG = GLSurfaceViewWrapper.class.getSimpleName();

    private GLSurfaceView glSurfaceView;

    /**
     * Null until wrap runs, which makes getGL return null and savePixels skip the capture; the
     * atomic reference makes a value set on one thread visible on another.
     */
    private AtomicReference<GL> gl = new AtomicReference<>();

    private boolean screenshotCacheEnabled = false;

    /**
     * Reused capture buffer of width*height ints, reallocated by savePixels when the view size
     * changes, for example from 100x50 (5000 ints) to 200x50 (10000 ints).
     */
    private int[] pixels = null;

    /**
     * Each new capture recycles this bitmap, so a bitmap returned by savePixels becomes unusable
     * after the next call.
     */
    private Bitmap screenshotCache = null;

    public GLSurfaceViewWrapper(GLSurfaceView glSurfaceView) {
        if (glSurfaceView == null) {
            throw new IllegalArgumentException("GLSurfaceView must not be null");
        }
        this.glSurfaceView = glSurfaceView;
    }

    /**
     * Returns true only when both the pixel array and a matching ARGB_8888 bitmap were created.
     * The size comes from the first source that gives a positive width and height: the view's
     * layout size, then the surface frame, then an unconstrained measure.
     */
    private boolean allocateScreenshotCache() {

        boolean screenshotCacheAllocated = false;

        if (glSurfaceView == null) {
            throw new IllegalStateException("GLSurfaceView must be initialized");
        }

        try {
            int width = glSurfaceView.getWidth();
            int height = glSurfaceView.getHeight();

            // Try... to obtain dimensions of GLSurfaceView
            if (width <= 0 || height <= 0) {

                Rect surfaceFrame = glSurfaceView.getHolder().getSurfaceFrame();

                if (surfaceFrame != null) {

                    width = surfaceFrame.width();
                    height = surfaceFrame.height();
                }
            }

            //Still could not obtain dimensions, need to measure GLSurfaceView
            if (width <= 0 || height <= 0) {

                // A measure spec with no constraint on either axis lets the view report its own
                // preferred size.
                glSurfaceView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

                width = glSurfaceView.getMeasuredWidth();
                height = glSurfaceView.getMeasuredHeight();
            }

            if (width > 0 && height > 0) {

                LibLog.d(TAG, "Allocating cache for OpenGL screenshots; width=" + width + " height=" + height);
                // If the bitmap allocation below runs out of memory, this array stays set while
                // the method returns false; setScreenshotCacheEnabled then clears it.
                pixels = new int[width * height];
                screenshotCache = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                screenshotCacheAllocated = true;
            }
        } catch (OutOfMemoryError e) {
            //Could not allocate memory for screenshot cache
            LibLog.w(TAG, "Could not allocate memory for screenshot cache");
        }

        return screenshotCacheAllocated;
    }

    private int[] captureGLPixels(final GL10 gl, final int width, final int height) {
        // Wraps the shared array, so glReadPixels writes straight into pixels and that same array
        // is returned; pixels must hold at least width*height ints.
        IntBuffer buffer = IntBuffer.wrap(pixels);
        buffer.position(0);
        // OpenGL returns rows starting from the bottom-left corner and reads from the context
        // current on the calling thread, so this must run where the wrapped context is current.
        gl.glReadPixels(0, 0, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);
        return pixels;
    }

    // Flips the image vertically and swaps the red and blue channels (RGBA to ARGB)
    private int[] correctCapturedPixels(final int[] capturedPixels, final int width, final int height) {
        // Walks only the top half and swaps each row y with row height-1-y. With height 3, y takes
        // 0 and 1; the middle row 1 pairs with itself, and because u and v are both read before
        // either write, its colours are swapped once, not twice.
        for (int y = 0; y < (height + 1) / 2; y++) {
            for (int x = 0; x < width; x++) {
                int u = capturedPixels[y * width + x];
                int v = capturedPixels[(height - 1 - y) * width + x];
                // Worked value: 0x11223344 keeps bytes 0x11 and 0x33, moves 0x44 up and 0x22 down,
                // giving 0x11443322; masking after the arithmetic shift keeps sign bits out.
                capturedPixels[(height - 1 - y) * width + x] = (u & 0xff00ff00) | ((u << 16) & 0xff0000) | ((u >> 16) & 0xff);
                capturedPixels[y * width + x] = (v & 0xff00ff00) | ((v << 16) & 0xff0000) | ((v >> 16) & 0xff);
            }
        }
        return capturedPixels;
    }

    public GL getGL() {
        return gl.get();
    }

    public GLSurfaceView getSurfaceView() {
        return glSurfaceView;
    }

    public Bitmap savePixels() {

        Bitmap bitmap = null;

        GL10 gl10 = (GL10) gl.get();

        // With no GL yet there is nothing to read, and null is returned.
        if (gl10 != null) {

            try {

                int width = this.glSurfaceView.getWidth();
                int height = this.glSurfaceView.getHeight();

                // The buffer is sized from the view's current size, not from the size chosen in
                // allocateScreenshotCache.
                if (pixels == null || (width * height) != pixels.length) {
                    pixels = new int[width * height];
                }

                pixels = captureGLPixels(gl10, width, height);

                pixels = correctCapturedPixels(pixels, width, height);

                if (screenshotCache != null) {

                    //As we cannot reuse cache, need to clean it up
                    LibLog.v(TAG, "Recycling old OpenGL screneshot cache bitmap");
                    // Recycling frees the old bitmap's pixel memory before a new one is created.
                    screenshotCache.recycle();
                }

                screenshotCache = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);

                // The caller receives the cached bitmap itself, not a copy.
                bitmap = screenshotCache;

            } catch (OutOfMemoryError outOfMemoryError) {
                //Not enough memory to capture screenshot
                Log.w("QuataDex", "Unable to capture OpenGL screenshot due to lack of memory");
            }
        }

        return bitmap;
    }

    public void setScreenshotCacheEnabled(boolean enabled) {

        // Does nothing when the requested state equals the current one, so repeated enables do not
        // allocate again.
        if (enabled != screenshotCacheEnabled) {

            if (enabled) {

                //Need to enable, allocate memory for cache
                if (allocateScreenshotCache()) {

                    //Cache memory could be allocated
                    screenshotCacheEnabled = true;

                } else {

                    //Could not allocate memory for cache
                    pixels = null;
                    // Clears whatever a partial allocation left behind, such as a pixel array
                    // created before the bitmap allocation ran out of memory.
                    if (screenshotCache != null) {
                        screenshotCache.recycle();
                    }
                    screenshotCache = null;

                    screenshotCacheEnabled = false;
                }

            } else {

                //Need to disable, clean up
                pixels = null;
                // Disabling drops both buffers, but a later savePixels still works because it
                // creates fresh ones.
                if (screenshotCache != null) {
                    screenshotCache.recycle();
                }
                screenshotCache = null;

                screenshotCacheEnabled = false;
            }
        }
    }

    @Override
    public GL wrap(GL gl) {
        // The same GL is passed back untouched, so rendering is not intercepted; only the
        // reference is kept for capture.
        this.gl.set(gl);
        return gl;
    }
}
