/*
 * Offers a choice between reporting a bug, sending feedback, or viewing the stored splash message
 * when there is one. Showing the dialog clears the notifications. Dismissing it restores the
 * report, login and update notifications, unless a bug or feedback report was chosen; in that case
 * the report flow starts after the dialog is gone.
 */
package com.quatadex.android.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.quatadex.android.R;
import com.quatadex.android.notification.Notifier;
import com.quatadex.android.report.ReportImpl;

@SuppressLint("ViewConstructor")
@NBSInstrumented
public class ReportDialog extends QuataDexDialog implements View.OnClickListener {

    private SharedPreferences sharedPreferences;
    private String splashMessage;
    
    /**
     * True from construction and set false only by the bug and feedback clicks, so a dismiss by
     * back, outside tap or the info button still restores the notifications.
     */
    boolean showNotification;
    ReportImpl mReportImpl;
    WelcomeDialog welcomeDialog;

    public ReportDialog(Context context) {
        super(context, R.layout.quatadex_report);
        showNotification = true;
        mReportImpl = new ReportImpl(context);
        welcomeDialog = new WelcomeDialog(context);
    }
    
    @Override
    public void show() {
        super.show();
        Notifier.getInstance(getContext()).clearNotifications();
        findViewById(R.id.quatadex_report_dialog_bug).setOnClickListener(this);
        findViewById(R.id.quatadex_report_dialog_feedback).setOnClickListener(this);
        sharedPreferences = getContext().getSharedPreferences("QuataDexSplash", Context.MODE_PRIVATE);
        // A missing preference yields an empty string, which hides the info button and leaves it
        // with no click listener.
        splashMessage = sharedPreferences.getString("QuataDexSplashMessage", "");

		if (!TextUtils.isEmpty(splashMessage))
			findViewById(R.id.quatadex_show_info).setOnClickListener(this);
		else
			findViewById(R.id.quatadex_show_info).setVisibility(View.GONE);
    }
    
    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.quatadex_show_info) {
            welcomeDialog.showMessage(splashMessage);
            dismiss();
        } else if (id == R.id.quatadex_report_dialog_bug) {
            // Cleared before dismiss so that dismiss skips the notifications; the report starts
            // only after the overlay is removed.
            showNotification = false;
            dismiss();
            mReportImpl.reportBug();
        } else if (id == R.id.quatadex_report_dialog_feedback) {
            showNotification = false;
            dismiss();
            mReportImpl.reportFeedback();
        }
        NBSEventTraceEngine.onClickEventExit();
    }
    
    @Override
    public void dismiss() {
        super.dismiss();
        if (showNotification) {
            Notifier.getInstance(getContext()).setReportNotification();
            Notifier.getInstance(getContext()).updateLoginNotification();
            Notifier.getInstance(getContext()).showUpdateNotification();
        }
      
    }
}
