/*
 * A dialog button listener that has the screenshot editor delete its screenshot. It never checks
 * which button was pressed, so any button it is attached to deletes.
 */
package com.quatadex.android.ui;

import android.content.DialogInterface;

class ScreenshotEditorDeleteDialogListener implements DialogInterface.OnClickListener {
    final ScreenshotEditorActivity screenshotEditorActivity;

    ScreenshotEditorDeleteDialogListener(final ScreenshotEditorActivity screenshotEditorActivity) {
        this.screenshotEditorActivity = screenshotEditorActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        screenshotEditorActivity.deleteScreenshot();
    }
}
