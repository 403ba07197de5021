/*
 * A click listener for the delete-screenshot dialog on the problem screen. It passes its bundle to
 * the problem screen for deletion and then closes the dialog.
 */
package com.quatadex.android.ui;

import android.os.Bundle;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.quatadex.android.dialog.DeleteScreenshotDialog;

@NBSInstrumented
class ProblemDeleteClickListener implements View.OnClickListener {
    final ProblemActivity problemActivity;
    final Bundle bundle;
    final DeleteScreenshotDialog dialog;

    ProblemDeleteClickListener(final ProblemActivity problemActivity, final Bundle bundle, final DeleteScreenshotDialog dialog) {
        this.problemActivity = problemActivity;
        this.bundle = bundle;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // The delete runs before dismiss, so the dialog stays open until the problem screen has
        // handled the bundle. Both steps fall between the trace enter and exit calls.
        problemActivity.deleteScreenshot(bundle);
        dialog.dismiss();
        NBSEventTraceEngine.onClickEventExit();
    }
}
