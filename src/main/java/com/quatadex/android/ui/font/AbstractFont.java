/*
 * Copies a raw font resource picked by the subclass into the app cache directory, then builds a
 * Typeface from that file, which apply sets on a TextView. The constructor calls the abstract
 * getFontResourceId, so a subclass must return its id without using its own fields, which are not
 * set yet at that point.
 */
package com.quatadex.android.ui.font;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Custom font model which defined every font in the SDK
 */
public abstract class AbstractFont {

    /**
     * Stays null if copying the resource throws IOException.
     */
    public Typeface font;

    public AbstractFont(Context ctx) {
        final InputStream ins = ctx.getResources().openRawResource(getFontResourceId());
        // The file name ends in the resource id, so each font gets its own cache file, and a later
        // construction overwrites it.
        final File tmp = new File(ctx.getCacheDir(), "font" + getFontResourceId());

        try {
            final byte buf[] = new byte[ins.available()];
            final BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(tmp));
            int samples;
            while ((samples = ins.read(buf)) > 0) {
                bos.write(buf, 0, samples);
            }
            // Closing flushes the buffered bytes to the file before createFromFile reads it.
            bos.close();
            font = Typeface.createFromFile(tmp);
        } catch (IOException ignored) {
        } finally {
            try {
                ins.close();
            } catch (IOException ignored) {
            }
        }


    }

    public void apply(TextView view) {
        view.setTypeface(font);
    }


    abstract int getFontResourceId();

}
