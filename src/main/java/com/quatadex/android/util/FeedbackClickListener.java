/*
 * Handles a click on the feedback choice of a dialog: it closes the dialog, then starts a feedback
 * report using the context held by the shake listener.
 */
package com.quatadex.android.util;

import android.app.AlertDialog;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.quatadex.android.report.ReportImpl;

@NBSInstrumented
class FeedbackClickListener implements View.OnClickListener {

    final DeviceShakenListener listener;
    final AlertDialog dialog;

    FeedbackClickListener(final DeviceShakenListener listener, final AlertDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override public void onClick(final View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        // The dialog is closed first, so it is not part of the screenshot the feedback takes.
        dialog.cancel();
        // A new report object is built on each click, from the listener's context rather than the
        // clicked view's.
        new ReportImpl(listener.mContext).reportFeedback();
        NBSEventTraceEngine.onClickEventExit();
    }
}
