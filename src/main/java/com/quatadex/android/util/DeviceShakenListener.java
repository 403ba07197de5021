/*
 * Reacts to a device shake by showing a dialog over the running activity with feedback,
 * problem-report, disable and dismiss buttons. onDeviceShaken first checks that the active session
 * can log and that the window holds a top view that is not INVISIBLE. Only then does
 * showFeedbackHintDialog inflate the layout and hand each button a listener built with this object
 * and the dialog. Both steps use the WindowManagerWrapper created in the constructor from the
 * given context.
 */
package com.quatadex.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quatadex.android.MyApplication;
import com.quatadex.android.R;
import com.quatadex.android.log.LibLog;
import com.quatadex.android.util.monitor.WindowManagerWrapper;

import java.util.List;

/*
 * quatadex
 *
 * This class handles shakes of the device.
 * It inflates the feddback dialog when the device was shaken within the app
 */
public class DeviceShakenListener implements ShakeDetector.OnDeviceShakenListener {

    public static final String TAG = DeviceShakenListener.class.getSimpleName();

    final Context mContext;

    /**
     * Used both to find the views in the window and to get the activity the dialog is attached to.
     */
    WindowManagerWrapper windowManagerWrapper;

    public DeviceShakenListener(Context context) {
        super();
        mContext = context;
        windowManagerWrapper = new WindowManagerWrapper(context);
    }

    private void showFeedbackHintDialog() {
        // With no running activity nothing is shown, since the dialog needs an activity context.
        final Activity activity = windowManagerWrapper.getRunningActivity();
        if (null != activity) {
            AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
            LayoutInflater layoutInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.quatadex_feedback_options, null);
            final TextView problemTv = (TextView)view.findViewById(R.id.quatadex_feedback_title_tv);
            problemTv.getPaint().setFakeBoldText(true);
            Button startFeedbackBtn = (Button)view.findViewById(R.id.quatadex_feedback_start_btn);
            // Each button listener receives this object and the dialog, so it can act on the
            // dialog it came from.
            startFeedbackBtn.setOnClickListener(new FeedbackClickListener(this, alertDialog));
            Button startReportBtn = (Button)view.findViewById(R.id.quatadex_problem_start_btn);
            startReportBtn.setOnClickListener(new ReportClickListener(this, alertDialog));
            Button disableBtn = (Button)view.findViewById(R.id.quatadex_report_cancel_btn);
            // closeOption decides whether the disable button and its divider are shown; the click
            // listener is attached below either way.
            if (MyApplication.mConfiguration.closeOption) {
                disableBtn.setVisibility(View.VISIBLE);
                view.findViewById(R.id.quatadex_report_cancel_divider_ll).setVisibility(View.VISIBLE);
            } else {
                disableBtn.setVisibility(View.GONE);
                view.findViewById(R.id.quatadex_report_cancel_divider_ll).setVisibility(View.GONE);
            }
            disableBtn.setOnClickListener(new ShakeDisableClickListener(this, alertDialog));
            Button feedbackDimiss = (Button)view.findViewById(R.id.quatadex_report_end_btn);
            feedbackDimiss.setOnClickListener(new DialogCancelClickListener(this, alertDialog));
            // The custom view is set on the window after show(), because showing an AlertDialog
            // installs its own layout, which would otherwise replace it.
            alertDialog.show();
            alertDialog.getWindow().setContentView(view);
        }
    }

    @Override
    public boolean onDeviceShaken() {
        // Make sure the session is able to log events
        if (!MyApplication.mClient.getActiveSession().canLog()) {
            Log.w("QuataDex", "onDeviceShaken used in silent mode and was ignored");
            // False here and in the two checks below signals that the shake was not acted on; true
            // is returned only after the dialog was requested.
            return false;
        }

        // Extract top view from the window
        List<View> vis = windowManagerWrapper.extractViewsFromWindow();

        // The last view in the list is treated as the top one; an INVISIBLE top view also cancels
        // the dialog.
        if (vis.size() == 0) {
            // Return false because no view was available for the feedback
            return false;
        } else if (vis.get(vis.size() - 1).getVisibility() == View.INVISIBLE) {
            return false;
        }

        // Trigger feedback because views are available
        LibLog.v(TAG, "Device shake detected -- opening window for reporting problems");
        showFeedbackHintDialog();

        return true;
    }
}
