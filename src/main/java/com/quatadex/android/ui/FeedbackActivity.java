package com.quatadex.android.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.quatadex.android.MyApplication;
import com.quatadex.android.R;
import com.quatadex.android.messages.Report;
import com.quatadex.android.session.Session;
import com.quatadex.android.ui.util.ScreenshotImageView;
import com.quatadex.android.util.Protocol;

/**
 * Feedback screen: a rating, a description, a send button and the report's first screenshot,
 * which opens the screenshot editor when tapped.
 */
@NBSInstrumented
public class FeedbackActivity extends ReportActivity {

    QuataDexRatingBar ratingBar;
    ScreenshotImageView screenshotView;

    /**
     * This may be called with a non-activity context.
     */
    public static void start(Context context) {
        ReportActivity.startActivity(context, ActivityWrapper.getFeedbackActivityClass(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ratingBar = (QuataDexRatingBar) findViewById(R.id.quatadex_feedback_rating);
        screenshotView = (ScreenshotImageView) findViewById(R.id.quatadex_feedback_screenshot);
        screenshotView.setOnClickListener(new FeedbackScreenshotClickListener(this));
    }

    @Override
    int getLayoutId() {
        return R.layout.quatadex_feedback;
    }

    /**
     * Also runs when the screenshot editor returns, so a deleted screenshot disappears.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshWidgets();
    }

    /**
     * Called from the thread that saved the screenshot, so the refresh is moved to the UI thread.
     */
    @Override
    public void refresh(String name) {
        runOnUiThread(new FeedbackRefresher(this));
    }

    /**
     * Shows the report's first screenshot, or hides the view when the report has none.
     */
    void refreshWidgets() {
        Report report = Report.getInstance();
        if (report.reportItems.isEmpty()) {
            screenshotView.setVisibility(View.GONE);
        } else {
            screenshotView.setVisibility(View.VISIBLE);
            screenshotView.loadScaledBitmap(((Report.ReportItem) report.reportItems.get(0)).screenshotPath);
        }
    }

    /**
     * Edits the first screenshot; the editor only saves and returns here, since this screen
     * sends the feedback.
     */
    void showScreenshotEditor() {
        Report report = Report.getInstance();
        if (report.reportItems.isEmpty()) {
            return;
        }
        Report.ReportItem item = (Report.ReportItem) report.reportItems.get(0);
        ScreenshotEditorActivity.startActivity(this, item.screenshotPath, item.overlayPath, false,
                Protocol.MC.MessageType.FEEDBACK);
    }

    /**
     * Queues the feedback in the active session, then starts the next report afresh. The
     * screenshot is attached only when the report holds one.
     */
    @Override
    void sendReport() {
        Report report = Report.getInstance();
        report.description = descriptionEditText.getText().toString();
        report.rating = Math.round(ratingBar.getRating());
        Session session = MyApplication.mClient.getActiveSession();
        if (session != null) {
            session.putMessage(report.getIssueMessageForFeedback(!report.reportItems.isEmpty()));
        }
        report.clear();
        finish();
    }
}
