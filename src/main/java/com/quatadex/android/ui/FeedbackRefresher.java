/*
 * A Runnable that calls refreshWidgets on the feedback screen it holds, so a refresh can be posted
 * and run later.
 */
package com.quatadex.android.ui;

class FeedbackRefresher implements Runnable {
    final FeedbackActivity feedbackActivity;

    FeedbackRefresher(final FeedbackActivity feedbackActivity) {
        this.feedbackActivity = feedbackActivity;
    }

    @Override
    public void run() {
        feedbackActivity.refreshWidgets();
    }
}
