/*
 * A click listener that opens the screenshot editor of the feedback screen it was built with.
 */
package com.quatadex.android.ui;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class FeedbackScreenshotClickListener implements View.OnClickListener {
    final FeedbackActivity feedbackActivity;

    FeedbackScreenshotClickListener(final FeedbackActivity feedbackActivity) {
        this.feedbackActivity = feedbackActivity;
    }

    @Override
    public void onClick(View v) {
        // The trace engine's enter and exit calls bracket the editor launch, so the exit call must
        // stay last.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        feedbackActivity.showScreenshotEditor();
        NBSEventTraceEngine.onClickEventExit();
    }
}
