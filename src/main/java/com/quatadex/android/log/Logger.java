/*
 * Maps Android log priorities to protocol log levels and routes library log entries into the
 * application's client as timestamped messages. isLoggable compares a priority with the minimum
 * level in the active session's bootstrap configuration. putLog normalises its strings and, when
 * the throwable carries a message, attaches debug info built from it. It then hands the entry to
 * the client's putLog, which applies its own level filter.
 */
package com.quatadex.android.log;

import android.text.TextUtils;
import android.util.Log;

import com.quatadex.android.MyApplication;
import com.quatadex.android.common.DebugInfo;
import com.quatadex.android.logic.AbstractClient;
import com.quatadex.android.protocol.model.ConditionFilters;
import com.quatadex.android.session.Session;
import com.quatadex.android.util.Common;
import com.quatadex.android.util.Protocol;

public class Logger {

	public static final int VERBOSE = Log.VERBOSE;
	public static final int DEBUG = Log.DEBUG;
	public static final int INFO = Log.INFO;
	public static final int WARN = Log.WARN;
	public static final int ERROR = Log.ERROR;
	public static final int ASSERT = Log.ASSERT;

	static final String QUATADEX_PACKAGE_NAME = "com.quatadex.android";

	/**
	 * Null and the empty string both come back as the empty string, so no null reaches the
	 * client's log message.
	 */
	static String ensure(String s) {
		return s == null || s.length() == 0 ? "" : s;
	}

	/**
	 * Returns false while there is no client or the bootstrap configuration is null. Otherwise it
	 * maps the priority and compares it with the configured minimum; for example, Log.WARN (5)
	 * becomes WARNING and is then checked against that minimum.
	 */
	public static boolean isLoggable(String tag, int logLevelInt) {

		Protocol.MC.LogLevel logLevel;
		boolean result = false;

		AbstractClient client = MyApplication.mClient;
		if (client != null) {
			Session activeSession = client.getActiveSession();
			logLevel = mapLogLevelFromInt(logLevelInt);
			ConditionFilters bootstrapConditionFilters = activeSession
					.getSessionInfo().getBootstrap().getConfiguration();

			if (bootstrapConditionFilters != null) {
				result = ConditionFilters.isLevelAtLeast(logLevel.level,
						bootstrapConditionFilters.getMinLogLevel());
			}
		}

		return result;
	}

	/**
	 * Stamps the entry with the current time. MyApplication.mClient must already be set, because
	 * it is dereferenced here.
	 */
	private static void log(String sev, String tag, String msg, DebugInfo dbi) {
		MyApplication.mClient.putLog(Common.getCurrentTimestamp(), sev, msg,
				tag, dbi);
	}

	/**
	 * VERBOSE, DEBUG and any unknown value all map to VERBOSE, and ASSERT maps to FATAL.
	 */
	public static Protocol.MC.LogLevel mapLogLevelFromInt(int value) {
		Protocol.MC.LogLevel logLevel;
		switch (value) {
		case VERBOSE:
			logLevel = Protocol.MC.LogLevel.VERBOSE;
			break;
		case DEBUG:
			logLevel = Protocol.MC.LogLevel.VERBOSE;
			break;
		case INFO:
			logLevel = Protocol.MC.LogLevel.INFO;
			break;
		case WARN:
			logLevel = Protocol.MC.LogLevel.WARNING;
			break;
		case ERROR:
			logLevel = Protocol.MC.LogLevel.ERROR;
			break;
		case ASSERT:
			logLevel = Protocol.MC.LogLevel.FATAL;
			break;
		default:
			logLevel = Protocol.MC.LogLevel.VERBOSE;
		}
		return logLevel;
	}

	public static void putLog(String level, String tag, String message,
			Throwable throwable) {
		// A throwable whose message is null or empty adds nothing, and the entry goes out with
		// null debug info.
		if (throwable != null
				&& !TextUtils.isEmpty(throwable.getMessage())) {
			log(ensure(level), ensure(tag), ensure(message),
					DebugInfo.fromThrowable(throwable));
		} else {
			log(ensure(level), ensure(tag), ensure(message), null);
		}
	}

}
