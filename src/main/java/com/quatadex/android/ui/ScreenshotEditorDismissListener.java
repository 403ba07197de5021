/*
 * When the editor's popup is dismissed, this restores the editor window to full opacity and then
 * finishes the editor.
 */
package com.quatadex.android.ui;

import android.view.WindowManager;
import android.widget.PopupWindow;

class ScreenshotEditorDismissListener implements PopupWindow.OnDismissListener {
    final ScreenshotEditorActivity screenshotEditorActivity;

    ScreenshotEditorDismissListener(final ScreenshotEditorActivity screenshotEditorActivity) {
        this.screenshotEditorActivity = screenshotEditorActivity;
    }

    @Override
    public void onDismiss() {
        WindowManager.LayoutParams params = screenshotEditorActivity.getWindow().getAttributes();
        // An alpha of 1 is fully opaque. The changed attributes must be set back on the window
        // before they take effect.
        params.alpha = 1f;
        screenshotEditorActivity.getWindow().setAttributes(params);
        screenshotEditorActivity.finish();
    }
}
