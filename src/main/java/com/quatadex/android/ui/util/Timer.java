/*
 * Measures wall-clock milliseconds between start and stop and logs them with a message under the
 * TIMER tag.
 */
package com.quatadex.android.ui.util;

import android.util.Log;

public class Timer {
	long start;

	public void start() {
		start = System.currentTimeMillis();
	}

	public void stop(String msg) {
		long stop = System.currentTimeMillis();
		android.util.Log.d("TIMER", String.format("%s timer says: %d", msg, stop-start));
		// Cleared to 0, so a stop without a new start logs the time since the epoch.
		start = 0;
	}

}
