/*
 * Logs each uncaught exception and hands it to an ExceptionReportRunnable on a new thread; the
 * earlier default handler is captured when this instance is created, for that runnable to forward
 * to.
 */
package com.quatadex.android.exception;

import android.util.Log;

public class QuataDexUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    public static final String TAG = QuataDexUncaughtExceptionHandler.class.getSimpleName();
    Thread.UncaughtExceptionHandler previousExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e(TAG, "QuataDex intercepted uncaught exception: " + throwable.toString());
        new Thread(new ExceptionReportRunnable(this, throwable, thread)).start();
    }
}
