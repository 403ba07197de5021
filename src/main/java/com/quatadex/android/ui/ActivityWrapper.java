/*
 * Gives callers the Activity class to launch for the feedback, screenshot editor and problem
 * screens. Each method returns one fixed class, whatever context it is given.
 */
package com.quatadex.android.ui;

import android.content.Context;

public class ActivityWrapper {

    public static Class getFeedbackActivityClass(Context context) {
        return FeedbackActivity.class;
    }

    public static Class getScreenshotEditorActivityClass(Context context) {
        return ScreenshotEditorActivity.class;
    }

    public static Class getProblemActivityClass(Context context) {
        return ProblemActivity.class;
    }
}
