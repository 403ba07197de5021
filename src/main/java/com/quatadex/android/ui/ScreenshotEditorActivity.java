package com.quatadex.android.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.quatadex.android.MyApplication;
import com.quatadex.android.R;
import com.quatadex.android.dialog.DeleteScreenshotDialog;
import com.quatadex.android.instrumentations.ScreenshotDoneCallback;
import com.quatadex.android.log.LibLog;
import com.quatadex.android.messages.IssueMessage;
import com.quatadex.android.messages.Report;
import com.quatadex.android.session.Session;
import com.quatadex.android.ui.overlay.FeedbackOverlayLayout;
import com.quatadex.android.ui.overlay.OverlayLayout;
import com.quatadex.android.util.Files;
import com.quatadex.android.util.Protocol;
import com.quatadex.android.util.ShakeDetector;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Lets the user draw over a screenshot. A problem uses the plain editor and goes on to the problem
 * screen; feedback uses the feedback editor, whose description window supplies the text, and is
 * sent from here.
 */
@NBSInstrumented
public class ScreenshotEditorActivity extends Activity implements View.OnClickListener, ScreenshotDoneCallback {

    public static final String TAG = ScreenshotEditorActivity.class.getSimpleName();

    private static final String EXTRA_SCREENSHOT_PATH = "screenshot_path";
    private static final String EXTRA_OVERLAY_PATH = "overlay_path";
    private static final String EXTRA_GO_TO_REPORT = "go_to_report";
    private static final String EXTRA_MESSAGE_TYPE = "message_type";

    private static final String OVERLAY_FILENAME_PREFIX = "QuataDex_overlay_";
    private static final String OVERLAY_FILENAME_EXTENSION = ".png";

    /**
     * Same preference file and key that FeedbackOverlayLayout reads the default contact from.
     */
    private static final String FEEDBACK_PREFS = "QuataDexFeedback";
    private static final String FEEDBACK_CONTACT = "Contact";

    /**
     * How long the "feedback sent" popup stays before the editor closes, in milliseconds.
     */
    private static final long SENT_POPUP_DURATION = 2000;

    final Handler handler = new Handler();

    OverlayLayout overlayLayout;
    PopupWindow sentPopup;
    String screenshotPath;
    String overlayPath;
    boolean goToReport;
    Protocol.MC.MessageType messageType;

    /**
     * With goToReport set, saving goes on to the problem screen or sends the feedback; otherwise
     * saving only stores the overlay and closes the editor. A null overlayPath means no overlay
     * yet; one is created on save. This may be called with a non-activity context, so NEW_TASK is
     * set.
     */
    public static void startActivity(Context context, String screenshotPath, String overlayPath,
                                     boolean goToReport, Protocol.MC.MessageType messageType) {
        Class activityClass = ActivityWrapper.getScreenshotEditorActivityClass(context);
        Intent intent = new Intent(context, activityClass);
        intent.putExtra(EXTRA_SCREENSHOT_PATH, screenshotPath);
        intent.putExtra(EXTRA_OVERLAY_PATH, overlayPath);
        intent.putExtra(EXTRA_GO_TO_REPORT, goToReport);
        intent.putExtra(EXTRA_MESSAGE_TYPE, messageType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        launch(context, intent, activityClass);
    }

    /**
     * Like ReportActivity.startActivity, an activity missing from the manifest only shows a toast.
     */
    private static void launch(Context context, Intent intent, Class activityClass) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            String errorString = context.getString(R.string.quatadex_wrong_manifest,
                    activityClass.getSimpleName());
            LibLog.d("QuataDex", errorString);
            Toast.makeText(context, errorString, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();
        screenshotPath = intent.getStringExtra(EXTRA_SCREENSHOT_PATH);
        overlayPath = intent.getStringExtra(EXTRA_OVERLAY_PATH);
        goToReport = intent.getBooleanExtra(EXTRA_GO_TO_REPORT, true);
        messageType = (Protocol.MC.MessageType) intent.getSerializableExtra(EXTRA_MESSAGE_TYPE);

        if (messageType == Protocol.MC.MessageType.FEEDBACK) {
            overlayLayout = new FeedbackOverlayLayout(this);
        } else {
            overlayLayout = new OverlayLayout(this);
        }
        setContentView(overlayLayout.getContentView());
        // Neither editor layout wires these two buttons itself.
        overlayLayout.saveOverlay.setOnClickListener(this);
        overlayLayout.deleteButton.setOnClickListener(this);
        // The screenshot's PNG may still be written in the background; refresh loads it again once
        // Report broadcasts it.
        Report.getInstance().register(this);
        overlayLayout.setBitmaps(overlayPath, screenshotPath);

        handler.post(new ScreenshotEditorOrientationRunnable(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // As on the report screens, shaking cannot start another report while the editor is open;
        // finish() undoes both.
        ShakeDetector.getInstance(getApplicationContext()).disable();
        ShakeDetector.getInstance(getApplicationContext()).lock();
    }

    @Override
    public void finish() {
        super.finish();
        ShakeDetector.getInstance(getApplicationContext()).unlock();
        ShakeDetector.getInstance(getApplicationContext()).enable();
    }

    @Override
    protected void onDestroy() {
        // A popup still showing would leak its window; its dismiss listener only finishes again.
        if (sentPopup != null && sentPopup.isShowing()) {
            sentPopup.dismiss();
        }
        Report.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * Called from the thread that wrote the PNG; the loader posts its result to the UI thread.
     */
    @Override
    public void refresh(String name) {
        if (name.equals(screenshotPath)) {
            overlayLayout.setBitmaps(overlayPath, screenshotPath);
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (v == overlayLayout.saveOverlay) {
            save();
        } else if (v == overlayLayout.deleteButton) {
            DeleteScreenshotDialog dialog = new DeleteScreenshotDialog(this);
            // Must be set before show, since the dialog reads the listener when it is created.
            dialog.setPositiveButtonListener(new ScreenshotEditorDeleteClickListener(this, dialog));
            dialog.show();
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Removes the screenshot from the report, deletes its files and closes the editor.
     */
    void deleteScreenshot() {
        Report.ReportItem item = findReportItem();
        if (item != null) {
            Report.getInstance().remove(item);
        }
        new File(screenshotPath).delete();
        if (!TextUtils.isEmpty(overlayPath)) {
            new File(overlayPath).delete();
        }
        finish();
    }

    /**
     * Locks the current orientation, so rotating the device does not recreate the editor and lose
     * the drawing.
     */
    void setOrientation() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void save() {
        if (!goToReport) {
            saveOverlay();
            finish();
        } else if (messageType == Protocol.MC.MessageType.FEEDBACK) {
            sendFeedback();
        } else {
            saveOverlay();
            // An open problem screen below the editor is brought back instead of stacking a second
            // one; it refreshes its screenshots when it resumes.
            Class activityClass = ActivityWrapper.getProblemActivityClass(this);
            Intent intent = new Intent(this, activityClass);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            launch(this, intent, activityClass);
            finish();
        }
    }

    /**
     * An empty description makes the feedback editor open its description window, and nothing is
     * sent. The contact is stored as the default for the next feedback.
     */
    private void sendFeedback() {
        String description = overlayLayout.getDescription();
        if (TextUtils.isEmpty(description)) {
            return;
        }
        String contact = overlayLayout.getContact();
        getApplicationContext().getSharedPreferences(FEEDBACK_PREFS, Context.MODE_PRIVATE).edit()
                .putString(FEEDBACK_CONTACT, contact).commit();
        saveOverlay();

        Report report = Report.getInstance();
        report.description = description;
        report.contact = contact;
        // The screenshot is attached only when the report still holds one.
        IssueMessage msg = report.getIssueMessageForFeedback(!report.reportItems.isEmpty());
        // getIssueMessageForFeedback leaves the contact out.
        msg.setContact(contact);
        Session session = MyApplication.mClient.getActiveSession();
        if (session != null) {
            session.putMessage(msg);
        }
        report.clear();

        showSentPopup();
    }

    /**
     * Dims the editor behind a short confirmation; closing it, by itself after
     * SENT_POPUP_DURATION, restores the window and ends the editor.
     */
    private void showSentPopup() {
        View popupView = LayoutInflater.from(this).inflate(R.layout.quatadex_feedback_sent, null);
        sentPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        sentPopup.setOnDismissListener(new ScreenshotEditorDismissListener(this));

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.4f;
        getWindow().setAttributes(params);

        sentPopup.showAtLocation(overlayLayout.getContentView(), Gravity.CENTER, 0, 0);
        handler.postDelayed(new PopupDismissRunnable(this, sentPopup), SENT_POPUP_DURATION);
    }

    /**
     * Writes the overlay as a PNG, to a new file when there is none yet, and records its path on
     * the screenshot's report item. Nothing is written before the overlay has loaded.
     */
    private void saveOverlay() {
        Bitmap bitmap = overlayLayout.getOverlayBitmap();
        if (bitmap == null) {
            return;
        }
        if (TextUtils.isEmpty(overlayPath)) {
            overlayPath = new File(getFilesDir(),
                    Files.getRandomName(OVERLAY_FILENAME_PREFIX, OVERLAY_FILENAME_EXTENSION)).getAbsolutePath();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(overlayPath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            Report.ReportItem item = findReportItem();
            if (item != null) {
                item.overlayPath = overlayPath;
            }
        } catch (FileNotFoundException e) {
            LibLog.e(TAG, "Unable to write overlay " + overlayPath, e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                LibLog.e(TAG, "Unable to close overlay " + overlayPath, e);
            }
        }
    }

    /**
     * Report items match by screenshot path only, so a probe item finds the stored one.
     */
    private Report.ReportItem findReportItem() {
        Report.ReportItem probe = new Report.ReportItem();
        probe.screenshotPath = screenshotPath;
        int index = Report.getInstance().reportItems.indexOf(probe);
        return index < 0 ? null : (Report.ReportItem) Report.getInstance().reportItems.get(index);
    }
}
