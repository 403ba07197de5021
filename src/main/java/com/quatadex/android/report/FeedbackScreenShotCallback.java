/*
 * Screenshot callback that opens FeedbackActivity with the stored context once a capture is done;
 * the screenshot path it receives is not passed on.
 */
package com.quatadex.android.report;

import android.content.Context;

import com.quatadex.android.logic.ScreenShotCallback;
import com.quatadex.android.ui.FeedbackActivity;

public class FeedbackScreenShotCallback implements ScreenShotCallback
{
	private Context mContext;

	public FeedbackScreenShotCallback(Context context)
	{
		this.mContext = context;
	}

	@Override
	public void screenShotTaken(String screenshotPath)
	{
		FeedbackActivity.start(mContext);
	}
}
