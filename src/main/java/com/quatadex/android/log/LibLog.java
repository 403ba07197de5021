/*
 * Forwards messages to android.util.Log at the chosen level, but only while
 * Defaults.CLIENT_LOGGING is true; otherwise each call is dropped. Every level has a two-argument
 * form and a three-argument form, and the second passes a Throwable through to Log.
 */
package com.quatadex.android.log;

import android.util.Log;

import com.quatadex.android.config.Defaults;

public final class LibLog {

	public static final String TAG = "QuataDex";

	/**
	 * The flag is read again on every call, so changing it at runtime affects the next message
	 * without any reinitialisation.
	 */
	public static void d(String tag, String msg) {
		if (Defaults.CLIENT_LOGGING.getValue()) {
			Log.d(tag, msg);
		}
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (Defaults.CLIENT_LOGGING.getValue()) {
			Log.d(tag, msg, tr);
		}
	}

	public static void e(String tag, String msg) {
		if (Defaults.CLIENT_LOGGING.getValue()) {
			Log.e(tag, msg);
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (Defaults.CLIENT_LOGGING.getValue()) {
			Log.e(tag, msg, tr);
		}
	}

	public static void i(String tag, String msg) {
		if (Defaults.CLIENT_LOGGING.getValue()) {
			Log.i(tag, msg);
		}
	}

	public static void i(String tag, String msg, Throwable tr) {
		if (Defaults.CLIENT_LOGGING.getValue()) {
			Log.i(tag, msg, tr);
		}
	}

	public static void v(String tag, String msg) {
		if (Defaults.CLIENT_LOGGING.getValue()) {
			Log.v(tag, msg);
		}
	}

	public static void v(String tag, String msg, Throwable tr) {
		if (Defaults.CLIENT_LOGGING.getValue()) {
			Log.v(tag, msg, tr);
		}
	}

	public static void w(String tag, String msg) {
		if (Defaults.CLIENT_LOGGING.getValue()) {
			Log.w(tag, msg);
		}
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (Defaults.CLIENT_LOGGING.getValue()) {
			Log.w(tag, msg, tr);
		}
	}
}
