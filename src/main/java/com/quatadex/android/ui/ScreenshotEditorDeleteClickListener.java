/*
 * A click listener for the delete-screenshot dialog in the screenshot editor. It has the editor
 * delete its current screenshot, then closes the dialog.
 */
package com.quatadex.android.ui;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.quatadex.android.dialog.DeleteScreenshotDialog;

@NBSInstrumented
class ScreenshotEditorDeleteClickListener implements View.OnClickListener {
    final ScreenshotEditorActivity screenshotEditorActivity;
    final DeleteScreenshotDialog dialog;

    ScreenshotEditorDeleteClickListener(final ScreenshotEditorActivity screenshotEditorActivity,
                                        final DeleteScreenshotDialog dialog) {
        this.screenshotEditorActivity = screenshotEditorActivity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // The delete runs before dismiss, so the dialog stays up until the editor has deleted the
        // screenshot. Both steps sit between the trace enter and exit calls.
        screenshotEditorActivity.deleteScreenshot();
        dialog.dismiss();
        NBSEventTraceEngine.onClickEventExit();
    }
}
