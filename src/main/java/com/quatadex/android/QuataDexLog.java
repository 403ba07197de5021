package com.quatadex.android;

import android.util.Log;

import com.quatadex.android.log.Logger;
import com.quatadex.android.util.Protocol;

/**
 * The app's logging entry: a line goes to android.util.Log and, when a client exists and the
 * session's bootstrap lets the level through, into the active session.
 */
public final class QuataDexLog {

    private QuataDexLog() {
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
        if (Logger.isLoggable(tag, Logger.WARN)) {
            Logger.putLog(Protocol.MC.LogLevel.WARNING.level, tag, msg, null);
        }
    }
}
