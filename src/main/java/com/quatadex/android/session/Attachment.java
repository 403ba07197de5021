/*
 * Pairs a screenshot file with an optional overlay file and performs the file work on the pair:
 * deriving it from a screenshot's name, painting the overlay onto the screenshot, renaming both
 * into a report directory and deleting them. Either field may be null, and each operation checks
 * only the file it needs. Merging rewrites the screenshot file in place, and moving does not
 * update the fields.
 */
package com.quatadex.android.session;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.quatadex.android.log.LibLog;
import com.quatadex.android.util.Files;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@NBSInstrumented
public class Attachment
{
    private static final String TAG = Attachment.class.getSimpleName();
    private File screenshot;
    private File overlay;


    private Attachment() { }

    public Attachment(File screenshot, File overlay)
    {
        this.screenshot = screenshot;
        this.overlay = overlay;
    }

    /**
     * Returns an attachment with both files null when the file is a directory or its name is not
     * of the form screenshot_a_b, so callers can test hasScreenshot.
     */
    public static Attachment createFromScreenshotFile(File pScreenshotFile)
    {
        Attachment attachment = new Attachment();

        if (pScreenshotFile.isDirectory())
        {
            LibLog.d(TAG, "File " + pScreenshotFile + " is a directory");
        }
        else
        {
            // A name such as screenshot_5_ab.png splits into three parts, giving overlay_5_ab.png
            // in the same directory; any further underscore gives more than three parts, and the
            // file is rejected.
            String[] split = pScreenshotFile.getName().split("_");
            if (split.length != 3)
            {
                LibLog.d(TAG, "Not valid file name " + pScreenshotFile.getName());
            }
            else
            {
                if (!split[0].equals("screenshot"))
                {
                    LibLog.d(TAG, "File " + pScreenshotFile + " is not a screenshot");
                }
                else
                {
                    String overlayFileName = "overlay_" + split[1] + "_" + split[2];
                    File overlayFile = new File(pScreenshotFile.getParentFile(),overlayFileName);

                    overlayFile = overlayFile.exists() && overlayFile.isFile() ? overlayFile : null;
                    attachment = new Attachment(pScreenshotFile,overlayFile);

                    LibLog.d(TAG, "From " + pScreenshotFile + " got " + attachment);
                }

            }
        }

        return attachment;
    }

    public static String createNameForFile(File pFile, String pPrefix, int pId, String pHash)
    {
        // Builds prefix_id_hash followed by whatever Files.getExtension returns for the source
        // name, so "screenshot", 5 and "ab" give screenshot_5_ab plus that extension.
        return pPrefix + "_" + pId + "_" + pHash + Files.getExtension(pFile.getName());
    }


    private Bitmap mergeBitmaps()
    {
        Bitmap screenShotBitmap = NBSBitmapFactoryInstrumentation.decodeFile(screenshot.getAbsolutePath());

        // A Canvas can draw only onto a mutable bitmap, so the decoded screenshot is copied into a
        // mutable ARGB_8888 one. The overlay is drawn at the origin without scaling, so any part
        // past the screenshot's size is cut off.
        Bitmap newOverLayBitmap = screenShotBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap existingOverlayBitmap = NBSBitmapFactoryInstrumentation.decodeFile(overlay.getAbsolutePath());

        Canvas canvas = new Canvas(newOverLayBitmap);
        canvas.drawBitmap(existingOverlayBitmap, 0, 0, new Paint());

        // Both decoded sources are recycled only after drawing; the returned copy is left for the
        // caller to write out.
        screenShotBitmap.recycle();
        existingOverlayBitmap.recycle();

        return newOverLayBitmap;
    }


    private void moveFile(File pFile, File moveToDirectory, String pPrefix, int pId, String pHash)
    {

        if (pFile != null)
        {
            String fileName = createNameForFile(pFile, pPrefix, pId, pHash);
            File targetFile = new File(moveToDirectory, fileName);

            if (!pFile.exists())
            {
                LibLog.e(TAG,"File " + pFile + " does not exist");
            }
            else
            {

                // An existing target is never overwritten; the source stays where it is, and only
                // an error is logged.
                if (targetFile.exists())
                {
                    LibLog.e(TAG, "File " + targetFile + " already exists");
                }
                else
                {
                    if (!pFile.renameTo(targetFile))
                    {
                        LibLog.e(TAG, "Failed to move attachment file from " + pFile + " to " + targetFile.getAbsolutePath());
                    }
                }

            }
        }
    }

    private boolean writeBitmap(Bitmap source, File destination)
    {
        FileOutputStream outputStream = null;
        boolean success = false;

        try
        {
            outputStream = new FileOutputStream(destination);
            // PNG is lossless, so the quality of 100 has no effect; success means only that
            // compress returned without throwing.
            source.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            success = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally {
            // A failure to close is printed but does not change the returned result.
            try
            {
                if (outputStream != null)
                {
                    outputStream.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

        }

        return success;
    }

    public boolean delete()
    {
        // A null file counts as deleted, and both deletes are attempted before their results are
        // combined.
        boolean deleteScreenshot = screenshot != null ? screenshot.delete() : true;
        boolean deleteOverlay = overlay != null ? overlay.delete() : true;

        return deleteScreenshot && deleteOverlay;
    }

    public File getOverlay()
    {
        return overlay;
    }

    public File getScreenshot()
    {
        return screenshot;
    }

    public boolean hasOverlay()
    {
        return overlay != null;
    }

    public boolean hasScreenshot()
    {
        return screenshot != null;
    }

    public boolean mergeOverlay()
    {
        if (!hasOverlay())
        {
            return false;
        }
        else
        {
            // The merged image overwrites the screenshot file, and the overlay file is left in
            // place.
            return writeBitmap(mergeBitmaps(), getScreenshot());
        }
    }

    public void moveToDirectory(final File pReportDirectory, int pId, String pHash)
    {
        // The fields keep the old paths, so later calls on this object still refer to the old
        // locations.
        moveFile(screenshot,pReportDirectory,"screenshot",pId,pHash);
        moveFile(overlay,pReportDirectory,"overlay",pId,pHash);
    }

    @Override
    public String toString()
    {
        return "Attachment{screenshot=" + screenshot + ", overlay=" + overlay + "}";
    }
}
