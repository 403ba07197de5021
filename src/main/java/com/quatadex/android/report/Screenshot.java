/*
 * Renders a list of window views into one display-sized ARGB bitmap and writes it as a PNG on a
 * background thread. take reads the display size and draws each view onto a shared canvas, offset
 * by its window gravity. It then queues a BitmapSaver on a static single-thread executor and
 * returns at once, so the returned Screenshot's file may not exist yet. BitmapSaver compresses the
 * bitmap into the file and then broadcasts the path through Report, which signals when the file is
 * ready.
 */
package com.quatadex.android.report;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.quatadex.android.messages.Report;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Screenshot implements Serializable
{
    private static final long serialVersionUID = -5715713639640167236L;
    private static final String TAG = "Screenshot";

    /**
     * Shared by all screenshots, so PNG writes never overlap and finish in the order they were
     * taken.
     */
    static ExecutorService bitmapCompressor = Executors.newSingleThreadExecutor();

    static class BitmapSaver implements Runnable
    {
        private Bitmap bitmap;
        private File file;

        public BitmapSaver(Bitmap bitmap, File file)
        {
            this.bitmap = bitmap;
            this.file = file;
        }

        public void run()
        {
            FileOutputStream out = null;
            try
            {
                out = new FileOutputStream(file);
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

                // Broadcast only after compress returns, so listeners get a complete file; a
                // FileNotFoundException skips the broadcast.
                Report.getInstance().broadcast(this.file.getAbsolutePath());
            }
            catch (FileNotFoundException ignored)
            {
                Log.d(TAG, "File for screenshot doesn\'t exist");
            }
            finally
            {
                try
                {
                    // out stays null when the file could not be opened, so there is nothing to
                    // close.
                    if (out != null)
                    {
                        out.close();
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Display size in pixels at the time the screenshot was taken.
     */
    int width;
    int height;

    public File file;

    /**
     * Take screenshot. The bitmap is saved as PNG to the given file in the background.
     *
     * @param views View list to take screenshot from
     * @param context context used to read the display metrics
     * @param file target file for the PNG image
     * @return the screenshot description
     */
    public static Screenshot take(List views, Context context, final File file)
    {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager mgr;
        mgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mgr.getDefaultDisplay().getMetrics(metrics);
        int w = metrics.widthPixels;
        int h = metrics.heightPixels;

        final Screenshot screenshot = new Screenshot();
        screenshot.width = w;
        screenshot.height = h;
        screenshot.file = file;

        Bitmap b;
        try
        {
            // One full-display ARGB_8888 bitmap uses 4 bytes per pixel, e.g. 1080x1920 needs about
            // 8.3 MB, which is why OutOfMemoryError is caught below.
            b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(b);

            // Views are drawn in list order, so later windows paint over earlier ones.
            for (Object view1 : views)
            {
                View view = (View) view1;

                // save and restore around each view keep one view's translation from shifting the
                // next view.
                canvas.save();

                WindowManager.LayoutParams params = null;

                try
                {
                    // Layout params that are not WindowManager.LayoutParams leave params null, so
                    // the view is drawn at the origin.
                    params = (android.view.WindowManager.LayoutParams) view.getLayoutParams();
                    int gravity = params.gravity;
                } catch (ClassCastException ignored)
                {
                }

                if (params == null)
                {
                    canvas.translate(0, 0);
                }
                else if (params.gravity == Gravity.CENTER)
                {
                    int left = (view.getMeasuredWidth() - w) / 2;
                    int top = (view.getMeasuredHeight() - h) / 2;

                    Drawable background = context.getResources().getDrawable(android.R.drawable.screen_background_dark_transparent);
                    background.setBounds(new Rect(0, 0, w, h));
                    background.draw(canvas);

                    canvas.translate(-left, -top);
                }
                else if (params.gravity == (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL))
                {
                    int left = (view.getMeasuredWidth() - w) / 2;
                    int top = h - view.getMeasuredHeight() - params.y;

                    canvas.translate(-left, top);
                }
                else if (params.gravity == 0x10000033)
                {
                    // For this gravity value the window's own x and y offsets are used directly.
                    canvas.translate(params.x, params.y);
                }
                else
                {
                    canvas.translate(0, 0);
                }

                view.draw(canvas);

                canvas.restore();
            }

            // The bitmap is saved to the file asynchronously
            bitmapCompressor.execute(new BitmapSaver(b, file));
        }
        catch (OutOfMemoryError o)
        {
            // On OutOfMemoryError nothing is queued, so no file is written and no broadcast is
            // sent, yet the Screenshot is still returned with its file set.
            Log.d(TAG, "Not enough memory to create bitmap");
        }
        return screenshot;
    }
}
