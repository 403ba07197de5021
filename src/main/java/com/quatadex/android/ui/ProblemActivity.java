package com.quatadex.android.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.quatadex.android.MyApplication;
import com.quatadex.android.R;
import com.quatadex.android.dialog.DeleteScreenshotDialog;
import com.quatadex.android.messages.Report;
import com.quatadex.android.session.Session;
import com.quatadex.android.util.Protocol;

import java.io.File;

/**
 * Problem report screen: the report's screenshots in a row, a description and a send button. A
 * long press on a screenshot offers to delete it.
 */
@NBSInstrumented
public class ProblemActivity extends ReportActivity implements View.OnLongClickListener {

    /**
     * Bundle key of the screenshot path that deleteScreenshot removes.
     */
    static final String SCREENSHOT_PATH = "screenshot_path";

    HorizontalList screenshotsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenshotsList = (HorizontalList) findViewById(R.id.quatadex_screenshots_list);
    }

    @Override
    int getLayoutId() {
        return R.layout.quatadex_problem;
    }

    /**
     * Also runs when the screenshot editor returns, so edited and deleted screenshots show.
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
        runOnUiThread(new ProblemRefresher(this));
    }

    /**
     * Rebuilds the screenshot row from the report.
     */
    void refreshWidgets() {
        screenshotsList.setAdapter(new ScreenshotsAdapter(this, Report.getInstance()));
    }

    /**
     * v is the pressed element's screenshot container, which ScreenshotElementView forwards long
     * presses to. The list's only child is the row, holding one element per report item in order.
     */
    @Override
    public boolean onLongClick(View v) {
        ViewGroup row = (ViewGroup) screenshotsList.getChildAt(0);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (((ScreenshotElementView) row.getChildAt(i)).screenshotContainer == v
                    && i < Report.getInstance().reportItems.size()) {
                Bundle bundle = new Bundle();
                bundle.putString(SCREENSHOT_PATH,
                        ((Report.ReportItem) Report.getInstance().reportItems.get(i)).screenshotPath);
                DeleteScreenshotDialog dialog = new DeleteScreenshotDialog(this);
                // Must be set before show, since the dialog reads the listener when it is created.
                dialog.setPositiveButtonListener(new ProblemDeleteClickListener(this, bundle, dialog));
                dialog.show();
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the screenshot named in the bundle from the report, deletes its files and refreshes
     * the row.
     */
    void deleteScreenshot(Bundle bundle) {
        Report.ReportItem probe = new Report.ReportItem();
        probe.screenshotPath = bundle.getString(SCREENSHOT_PATH);
        // Report items match by screenshot path only, so the probe finds the stored item.
        int index = Report.getInstance().reportItems.indexOf(probe);
        if (index >= 0) {
            Report.ReportItem item = (Report.ReportItem) Report.getInstance().reportItems.get(index);
            Report.getInstance().remove(item);
            new File(item.screenshotPath).delete();
            if (!TextUtils.isEmpty(item.overlayPath)) {
                new File(item.overlayPath).delete();
            }
        }
        refreshWidgets();
    }

    /**
     * Queues the problem with every screenshot in the active session, then starts the next report
     * afresh.
     */
    @Override
    void sendReport() {
        Report report = Report.getInstance();
        report.description = descriptionEditText.getText().toString();
        Session session = MyApplication.mClient.getActiveSession();
        if (session != null) {
            session.putMessage(report.getIssueMessageForProblem(Protocol.MC.MessageType.PROBLEM));
        }
        report.clear();
        finish();
    }
}
