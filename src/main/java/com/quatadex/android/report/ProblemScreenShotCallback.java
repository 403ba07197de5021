/*
 * Screenshot callback that opens ScreenshotEditorActivity on the captured image. It passes the
 * path together with the message type given at construction, so one class serves both problem
 * reports and feedback reports.
 */
package com.quatadex.android.report;

import android.content.Context;

import com.quatadex.android.logic.ScreenShotCallback;
import com.quatadex.android.ui.ScreenshotEditorActivity;
import com.quatadex.android.util.Protocol;

public class ProblemScreenShotCallback implements ScreenShotCallback
{
    private Context mContext;
    private Protocol.MC.MessageType mMsgType;

    public ProblemScreenShotCallback(Context context, Protocol.MC.MessageType type)
    {
        this.mContext = context;
        this.mMsgType = type;
    }

    @Override
    public void screenShotTaken(String screenshotPath)
    {
        ScreenshotEditorActivity.startActivity(mContext, screenshotPath, null, true, mMsgType);
    }
}
