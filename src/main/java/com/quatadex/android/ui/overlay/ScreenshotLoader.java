/*
 * Decodes the screenshot and overlay files off the main thread and posts the pair to the layout's
 * uiHandler as a BitmapUpdater. An OutOfMemoryError while decoding either file is replaced by the
 * warning drawable, so the editor still gets a bitmap to show. The layout must have run init
 * first, because run reads its content and uiHandler.
 */
package com.quatadex.android.ui.overlay;

import android.graphics.Bitmap;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.quatadex.android.R;

/**
 * Background loader of the screenshot and overlay bitmaps of the edit window,
 * falling back to the SDK's warning image when memory runs out
 */
@NBSInstrumented
class ScreenshotLoader extends Thread {
    final OverlayLayout layout;
    final String screenshotPath;
    final String overlayPath;

    ScreenshotLoader(OverlayLayout layout, String screenshotPath, String overlayPath) {
        super();
        this.layout = layout;
        this.screenshotPath = screenshotPath;
        this.overlayPath = overlayPath;
    }

    @Override
    public void run() {
        Bitmap[] bitmaps = new Bitmap[2];
        try {
            bitmaps[0] = NBSBitmapFactoryInstrumentation.decodeFile(screenshotPath);
        } catch (OutOfMemoryError e) {
            bitmaps[0] = NBSBitmapFactoryInstrumentation.decodeResource(layout.content.getResources(), R.drawable.quatadex_ic_warn);
        }
        try {
            bitmaps[1] = NBSBitmapFactoryInstrumentation.decodeFile(overlayPath);
        } catch (OutOfMemoryError e) {
            bitmaps[1] = NBSBitmapFactoryInstrumentation.decodeResource(layout.content.getResources(), R.drawable.quatadex_ic_warn);
        }
        // layout.new creates the inner BitmapUpdater bound to this layout, so it updates that
        // layout's overlayView.
        layout.uiHandler.post(layout.new BitmapUpdater(bitmaps));
        super.run();
    }
}
