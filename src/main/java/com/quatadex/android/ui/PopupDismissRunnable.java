/*
 * A Runnable that closes the popup window it was given, so a dismissal can be posted and run
 * later.
 */
package com.quatadex.android.ui;

import android.widget.PopupWindow;

class PopupDismissRunnable implements Runnable {
    final ScreenshotEditorActivity screenshotEditorActivity;
    final PopupWindow popupWindow;

    PopupDismissRunnable(final ScreenshotEditorActivity screenshotEditorActivity,
                         final PopupWindow popupWindow) {
        this.screenshotEditorActivity = screenshotEditorActivity;
        this.popupWindow = popupWindow;
    }

    @Override
    public void run() {
        // Only the popup is touched here; the editor activity it holds is not used by run.
        popupWindow.dismiss();
    }
}
