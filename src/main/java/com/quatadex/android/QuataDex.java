package com.quatadex.android;

import android.content.Context;

import com.quatadex.android.util.ShakeDetector;

public final class QuataDex {

    /**
     * QA: testers log in and report; MARKET: a released app that logs in anonymously.
     */
    public enum Mode {
        QA, MARKET
    }

    private QuataDex() {
    }

    /**
     * Stores whether shaking opens the report dialog, where ShakeDetector.getShakeState reads it,
     * and applies it at once.
     */
    public static void setShakeStatus(Context context, boolean enabled) {
        ShakeDetector.getPreferences(context).edit().putBoolean(ShakeDetector.SHAKE_ENABLED, enabled).commit();
        if (enabled) {
            ShakeDetector.getInstance(context).enable();
        } else {
            ShakeDetector.getInstance(context).disable();
        }
    }
}
