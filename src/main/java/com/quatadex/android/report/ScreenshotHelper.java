package com.quatadex.android.report;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.quatadex.android.instrumentations.GLSurfaceViewWrapper;
import com.quatadex.android.log.LibLog;
import com.quatadex.android.logic.ScreenShotCallback;
import com.quatadex.android.messages.Report;
import com.quatadex.android.ui.util.CustomViewWrapper;
import com.quatadex.android.ui.util.OpenGLViewWrapper;
import com.quatadex.android.ui.util.QuataDexView;
import com.quatadex.android.util.Common;
import com.quatadex.android.util.Files;
import com.quatadex.android.util.SystemMy;
import com.quatadex.android.util.monitor.WindowManagerWrapper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.opengles.GL;

/**
 * Captures all windows into a PNG. GLSurfaceView, QuataDexView and TextureView instances are
 * briefly swapped for wrappers that can draw them.
 */
public class ScreenshotHelper
{
    final static String TAG = ScreenshotHelper.class.getSimpleName();

    private static final String SCREENSHOT_FILENAME_PREFIX = "QuataDex_screen_";
    private static final String SCREENSHOT_FILENAME_EXTENSION = ".png";

    WindowManagerWrapper windowManagerWrapper;

    private Paint watermarkPaint;
    private Paint borderPaint;

    final Context context;

    /**
     * Map of GLSurfaceViews and their associated GLSurfaceViewWrapper instances.
     */
    private Map glWrappers = new HashMap();

    private Map customWrappers = new HashMap();

    private Map openGLWrappers = new HashMap();

    public ScreenshotHelper(Context context)
    {
        this.context = context;

        borderPaint = new Paint();
        // Half-transparent black 1px outline for the GL placeholder.
        borderPaint.setARGB(128, 0, 0, 0);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1);

        watermarkPaint = new Paint();
        watermarkPaint.setTextAlign(Paint.Align.CENTER);
        watermarkPaint.setLinearText(true);
        // Half-transparent grey monospace label, centered on the placeholder.
        watermarkPaint.setARGB(128, 64, 64, 64);
        watermarkPaint.setTypeface(Typeface.MONOSPACE);
        watermarkPaint.setTextSize(24);

        windowManagerWrapper = new WindowManagerWrapper(context);
    }

    /**
     * Draw OpenGL-rendered view functionality to canvas. Draw watermark
     * instead if unsuccessful.
     *
     * @param view   OpenGL view to be drawn
     * @param canvas Canvas object used to draw OpenGL data
     */
    private void drawGLView(GLSurfaceView view, Canvas canvas)
    {
        /*
         * Examine the actual position of our GLSurfaceView on screen.
         */
        int[] location = new int[2];
        // The overlay rectangle uses screen coordinates, where the view appears on the display.
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        Rect position = new Rect(left, top, left + view.getWidth(), top
                + view.getHeight());

        LibLog.v(TAG, "Attempting to overlay actual OpenGL content...");
        // Falls back to a labelled frame when no GL pixels could be read.
        if (!overlayGLSurfaceContent(view, position, canvas))
        {
            overlayGLWatermark(canvas, position);
        }

    }

    /**
     * Draw all visible GLSurfaceViews to canvas
     *
     * @param rootView root view to search for GLSurfaceViews
     * @param canvas   Canvas object used to draw OpenGL data
     */
    private void drawGLViews(View rootView, Canvas canvas)
    {
        // Both arguments are required. Null throws rather than drawing nothing.
        if (rootView == null)
        {
            throw new IllegalArgumentException("Root view must not be null");
        }

        if (canvas == null)
        {
            throw new IllegalArgumentException("Canvas must not be null");
        }

        List views;

        /*
         * Search for all GLSurfaceView instances in the view hierarchy
         */
        views = SystemMy.findViewsByClass(rootView, GLSurfaceView.class);
        LibLog.d(TAG, "Found " + views.size() + " GLSurfaceView(s)");
        for (Object o : views)
        {
            GLSurfaceView view = (GLSurfaceView) o;

            // If GLSurfaceView is hidden, disregard
            if (view.getVisibility() == View.VISIBLE)
            {
                drawGLView(view, canvas);
            }
        }
    }

    /**
     * If possible, overlay OpenGL content onto bitmap
     *
     * @param view     Target view that needs overlay
     * @param position Rectangle containing view location and dimensions
     * @param canvas   Canvas used to draw OpenGL content
     * @return Drawing status
     */
    private boolean overlayGLSurfaceContent(GLSurfaceView view,
                                            Rect position, Canvas canvas)
    {
        if (view == null)
        {
            throw new IllegalArgumentException("GLSurfaceView must not be null");
        }

        if (position == null)
        {
            throw new IllegalArgumentException("Rect must not be null");
        }

        if (canvas == null)
        {
            throw new IllegalArgumentException("Canvas must not be null");
        }

        boolean success = false;

        // Look up the wrapper prepared for this GLSurfaceView
        final GLSurfaceViewWrapper wrapper = (GLSurfaceViewWrapper) glWrappers.get(view);

        // Only views registered by prepareGLWrappers have a wrapper. Others return false and get
        // the watermark.
        if (wrapper == null)
        {
            LibLog.d(TAG, "No GLSurfaceViewWrapper found" + " for this GLSurfaceView");
        }
        else
        {
            LibLog.v(TAG, "Waiting for GL rendering pass...");

            // The original render mode is passed on to the task.
            final int renderMode = view.getRenderMode();

            /*
             * Set the GLSurfaceView to RENDERMODE_WHEN_DIRTY so that it only
             * renders on request.
             */
            view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

            /*
             * Request a new render pass.
             */
            view.requestRender();

            // The task runs on the GL thread via queueEvent. This thread waits on the latch, then
            // reads successAtomic, which stays false unless it is set.
            final CountDownLatch latch = new CountDownLatch(1);
            final AtomicBoolean successAtomic = new AtomicBoolean();

            final ReadPixelsTask task = new ReadPixelsTask(this, view, renderMode, wrapper, canvas, position, successAtomic,
                    latch);

            view.queueEvent(task);

            Common.waitOnLatch(latch);

            success = successAtomic.get();

        }

        return success;
    }

    private void overlayGLWatermark(Canvas canvas, Rect position)
    {
        LibLog.w(TAG, "Unable to overlay OpenGL content; " + "using placeholder instead");
        Rect inset = new Rect(position);
        // A 4px inset on each side: a 200x100 view gives a 192x92 frame with "OpenGL" at its
        // center.
        inset.inset(4, 4);
        canvas.drawRect(inset, borderPaint);
        canvas.drawText("OpenGL", inset.left + inset.width() / 2, inset.top
                + inset.height() / 2, watermarkPaint);
    }

    private void prepareCustomWrappers(View rootView)
    {
        // The map is reset before each QuataDexView found is wrapped.
        customWrappers.clear();

        List customViews = SystemMy.findViewsByClass(rootView, QuataDexView.class);
        for (Object v : customViews)
        {
            prepareQuataDexViewWrapper((QuataDexView) v);
        }
    }

    /**
     * Prepares the GLSurfaceView for wrapping. Creates the GLSurfaceViewWrapper instance and
     * configures the GLSurfaceView to be ready for screenshots.
     *
     * @param view the GLSurfaceView instance
     */
    private void prepareGLSurfaceViewWrapper(GLSurfaceView view)
    {
        LibLog.v(TAG, "Layout pass -- preparing cache for OpenGL screenshots"
                + " (GLSurfaceView id=" + view.getId() + ")");

        final GLSurfaceViewWrapper wrapper = new GLSurfaceViewWrapper(view);
        // Routes GL calls through the wrapper. It is recorded so that overlayGLSurfaceContent and
        // removeGLWrappers can find it.
        view.setGLWrapper(wrapper);
        glWrappers.put(view, wrapper);

        try
        {
            // getDeclaredField searches only the runtime class, not superclasses. A missing field
            // is printed, and the wrapper stays registered without wrapping gl.
            final Field glField = view.getClass().getDeclaredField("gl");
            glField.setAccessible(true);
            final GL gl = (GL) glField.get(view);
            wrapper.wrap(gl);
        }
        catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }

        // Forces a layout pass unless one is already pending.
        if (!view.isLayoutRequested())
        {
            /*
             * Force a layout pass of the GLSurfaceView.
             */
            view.requestLayout();
        }

        LibLog.v(TAG, "Waiting for layout pass to prepare cache for OpenGL screenshots...");
    }

    /**
     * Wraps all GL functions from the GLSurfaceViews in the view.
     *
     * @param view root view to search for GLSurfaceViews
     * @return true if one or more GLSurfaceView instances were wrapped
     */
    private boolean prepareGLWrappers(View view)
    {
        // Rebuilt on each capture. Returns true when at least one GLSurfaceView was found.
        glWrappers.clear();
        List glViews = SystemMy.findViewsByClass(view, GLSurfaceView.class);

        for (Object v : glViews)
        {
            prepareGLSurfaceViewWrapper((GLSurfaceView) v);
        }

        return !glViews.isEmpty();
    }

    void prepareTextureViewWrappers(View view)
    {

    }

    /**
     * Inserts the wrapper just before the GLSurfaceView, which stays in the parent at index i+1.
     * glWrappers must already be filled, since the wrapper takes this view's entry.
     */
    private void prepareOpenGLViewWrapper(GLSurfaceView view)
    {
        final OpenGLViewWrapper openGLViewWrapper = new OpenGLViewWrapper(view.getContext());
        openGLViewWrapper.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());

        // The parent must be a ViewGroup, or the cast throws.
        final ViewGroup parent = (ViewGroup) view.getParent();
        for (int i = 0; i < parent.getChildCount(); i++)
        {
            final View pView = parent.getChildAt(i);
            if (pView.equals(view))
            {
                openGLViewWrapper.setGlView(view);
                // The wrapper stands in for the view, so a hidden view stays out of the
                // screenshot, and keeps its visibility for removeOpenGLViewWrapper to give back.
                openGLViewWrapper.setVisibility(view.getVisibility());
                openGLViewWrapper.setWrapper((GLSurfaceViewWrapper) glWrappers.get(view));
                parent.addView(openGLViewWrapper, i);
                break;
            }
        }
    }

    private boolean prepareOpenGLViewWrappers(View view)
    {
        openGLWrappers.clear();
        List glViews = SystemMy.findViewsByClass(view, GLSurfaceView.class);

        for (Object v : glViews)
        {
            prepareOpenGLViewWrapper((GLSurfaceView) v);
        }

        return !glViews.isEmpty();
    }

    /**
     * Replaces the view in its parent at the same index. removeQuataDexViewWrapper restores it
     * there.
     */
    private void prepareQuataDexViewWrapper(QuataDexView view)
    {
        final View castedView = (View) view;
        final CustomViewWrapper customViewWrapper = new CustomViewWrapper(castedView.getContext());
        customViewWrapper.layout(castedView.getLeft(), castedView.getTop(), castedView.getRight(), castedView.getBottom());

        final ViewGroup parent = (ViewGroup) castedView.getParent();
        for (int i = 0; i < parent.getChildCount(); i++)
        {
            final View pView = parent.getChildAt(i);
            if (pView.equals(castedView))
            {
                parent.removeView(castedView);
                customViewWrapper.setView(view);
                parent.addView(customViewWrapper, i);
                break;
            }
        }
    }

    /**
     * Delete all customWrappers
     */
    private void removeCustomWrappers(View rootView)
    {
        // Wrappers are found by class, not through the map, so every CustomViewWrapper in the tree
        // is unwrapped.
        customWrappers.clear();

        final List customViews = SystemMy.findViewsByClass(rootView, CustomViewWrapper.class);
        for (Object v : customViews)
        {
            removeQuataDexViewWrapper((CustomViewWrapper) v);
        }
    }

    /**
     * Removes an OpenGLViewWrapper and gives its GLSurfaceView back the visibility it had
     *
     * @param wrapper the wrapper to remove
     */
    private void removeOpenGLViewWrapper(OpenGLViewWrapper wrapper)
    {
        final ViewGroup parent = (ViewGroup) wrapper.getParent();
        for (int i = 0; i < parent.getChildCount(); i++)
        {
            final View pView = parent.getChildAt(i);
            if (pView.equals(wrapper))
            {
                parent.removeView(wrapper);
                // The wrapper's draw hid the GLSurfaceView; it gets back the visibility the
                // wrapper took from it.
                wrapper.getGlView().setVisibility(wrapper.getVisibility());
                break;
            }
        }
    }

    /**
     * Deletes all OpenGLViewWrappers
     */
    private void removeOpenGLWrappers(View rootView)
    {
        openGLWrappers.clear();

        final List glViews = SystemMy.findViewsByClass(rootView, OpenGLViewWrapper.class);

        for (Object v : glViews)
        {
            removeOpenGLViewWrapper((OpenGLViewWrapper) v);
        }
    }

    private void removeQuataDexViewWrapper(CustomViewWrapper wrapper)
    {
        final ViewGroup parent = (ViewGroup) wrapper.getParent();
        for (int i = 0; i < parent.getChildCount(); i++)
        {
            final View pView = parent.getChildAt(i);
            if (pView.equals(wrapper))
            {
                parent.removeView(wrapper);
                // Puts the original view back at the wrapper's index.
                parent.addView((View) wrapper.getView(), i);
                break;
            }
        }
    }

    /**
     * Unwrap GLSurfaceView calls into their original form.
     *
     */
    public void removeGLWrappers()
    {
        // Each wrapper is detached with setGLWrapper(null) before the map is cleared.
        Set set = glWrappers.keySet();

        for (Object aSet : set)
        {
            GLSurfaceView view = (GLSurfaceView) aSet;
            view.setGLWrapper(null);
        }

        /*
         * Clear the current GLSurfaceViewWrapper set.
         */
        glWrappers.clear();
    }

    void removeTextureViewWrappers(View rootView)
    {

    }

    /**
     * Takes a screenshot of the current activity window, saves it to a file
     * and passes the file path to the callback.
     */
    public void takeScreenshot(final ScreenShotCallback callback)
    {

        // Builds the view list
        final List allViews = windowManagerWrapper.extractViewsFromWindow();

        // With no windows, nothing is captured and the callback is never called.
        if (allViews.isEmpty())
        {
            return;
        }

        // Identify the window top view
        final View rootView = (View) allViews.get(allViews.size() - 1);

        // Random name under the app's files dir. The path goes into the report before the image
        // exists, and stays there even if saving fails.
        File file = new File(context.getFilesDir(), Files.getRandomName(SCREENSHOT_FILENAME_PREFIX, SCREENSHOT_FILENAME_EXTENSION));

        final Report.ReportItem screenshotReportItem = new Report.ReportItem();
        screenshotReportItem.screenshotPath = file.getAbsolutePath();
        Report.getInstance().reportItems.add(screenshotReportItem);

        // Set up the view list to be processed
        //
        // Wrap the OpenGL calls
        prepareGLWrappers(rootView);

        prepareCustomWrappers(rootView);

        prepareTextureViewWrappers(rootView);

        // Must run after prepareGLWrappers, since each OpenGLViewWrapper takes its GLSurfaceView's
        // entry from glWrappers.
        prepareOpenGLViewWrappers(rootView);

        // Draw the views into the screenshot file
        Screenshot.take(allViews, context, file);

        // Wrappers come off as soon as drawing returns. The PNG is still written in the
        // background, so the file may not exist yet when the callback gets its path; Report's
        // broadcast tells when it does.
        removeOpenGLWrappers(rootView);

        removeCustomWrappers(rootView);

        removeTextureViewWrappers(rootView);

        // Unwraps the previously wrapped OpenGL calls
        removeGLWrappers();

        // Send back the resulting file
        callback.screenShotTaken(file.getAbsolutePath());
    }
}
