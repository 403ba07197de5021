/*
 * Starts a bug report or a feedback report by capturing the screen, but only while the client has
 * an active session that allows logging; otherwise it logs a warning and does nothing. Each report
 * builds a screenshot helper chosen by platform version and hands it a ProblemScreenShotCallback
 * tagged with the matching message type, which then opens the screenshot editor.
 */
package com.quatadex.android.report;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.quatadex.android.MyApplication;
import com.quatadex.android.util.Protocol;

public class ReportImpl implements ReportInterface
{
    private Context mContext;

    public ReportImpl(Context context)
    {
        this.mContext = context;
    }

    ScreenshotHelper getHelper()
    {
        // Versions above GINGERBREAD_MR1 get the subclass that also swaps TextureViews for
        // wrappers; a new helper is built for every report.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 ? new ScreenshotHelperApi11(mContext) : new ScreenshotHelper(mContext);
    }

    @Override
    public void reportBug()
    {
        if (MyApplication.mClient.getActiveSession() != null && MyApplication.mClient.getActiveSession().canLog())
        {
            getHelper().takeScreenshot(new ProblemScreenShotCallback(mContext,Protocol.MC.MessageType.PROBLEM));
        }
        else
        {
            Log.w("QuataDex", "reportProblem used in silent mode and was ignored");
        }
    }

    @Override
    public void reportFeedback()
    {

        final boolean hasActiveSession =
                MyApplication.mClient.getActiveSession() != null && MyApplication.mClient.getActiveSession().canLog();
        if (hasActiveSession)
        {
            getHelper().takeScreenshot(new ProblemScreenShotCallback(mContext,Protocol.MC.MessageType.FEEDBACK));
        }
        else
        {
            Log.w("QuataDex", "reportProblem used in silent mode and was ignored");
        }
    }
}
