/*
 * A Runnable that calls setOrientation on the screenshot editor it holds, so the orientation
 * change can be posted and run later.
 */
package com.quatadex.android.ui;

class ScreenshotEditorOrientationRunnable implements Runnable {
    final ScreenshotEditorActivity screenshotEditorActivity;

    ScreenshotEditorOrientationRunnable(final ScreenshotEditorActivity screenshotEditorActivity) {
        this.screenshotEditorActivity = screenshotEditorActivity;
    }

    @Override
    public void run() {
        screenshotEditorActivity.setOrientation();
    }
}
