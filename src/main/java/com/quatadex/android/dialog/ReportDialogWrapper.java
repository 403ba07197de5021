/*
 * Opens reporting directly when the UTest configuration flag is set, and otherwise through a new
 * ReportDialog on each call.
 */
package com.quatadex.android.dialog;

import android.content.Context;

import com.quatadex.android.MyApplication;
import com.quatadex.android.report.ReportImpl;

public class ReportDialogWrapper {

    private Context mContext;

    private static ReportDialogWrapper mInstance;

    private ReportImpl mReportImpl;

    public ReportDialogWrapper(Context context) {
        mContext = context;
        mReportImpl = new ReportImpl(context);
    }

    /**
     * Creates one shared instance on the first call; later calls return that instance and ignore
     * their context argument.
     */
    public static ReportDialogWrapper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ReportDialogWrapper(context);
        }

        return mInstance;
    }

    public void show(boolean withBug) {
        // withBug chooses between bug and feedback only in this branch; the dialog offers both.
        if (MyApplication.mConfiguration.withUTest) {
            if (withBug)
                mReportImpl.reportBug();
            else
                mReportImpl.reportFeedback();

        } else {
            new ReportDialog(mContext).show();
        }
    }

}
