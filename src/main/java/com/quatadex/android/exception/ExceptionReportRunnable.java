/*
 * Runs on its own thread and passes an uncaught exception first to the client's crash report, when
 * a client exists, then to the handler that was installed earlier, when there was one.
 */
package com.quatadex.android.exception;

import com.quatadex.android.MyApplication;

class ExceptionReportRunnable implements Runnable {

    final QuataDexUncaughtExceptionHandler handler;
    final Throwable throwable;
    final Thread thread;

    ExceptionReportRunnable(QuataDexUncaughtExceptionHandler handler, Throwable throwable, Thread thread) {
        this.handler = handler;
        this.throwable = throwable;
        this.thread = thread;
    }

    @Override
    public void run() {
        if (MyApplication.mClient != null) {
            MyApplication.mClient.reportCrash(throwable);
        }

        if (handler.previousExceptionHandler != null) {
            handler.previousExceptionHandler.uncaughtException(thread, throwable);
        }
    }
}
