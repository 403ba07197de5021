/*
 * Subscribes a TelephonyStateListener to service-state, signal-strength and cell-location updates
 * in hook and drops all of them in unhook. It also holds lastReportTime, which the listener reads
 * and writes to throttle signal reports.
 */
package com.quatadex.android.conditions.telephony;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.quatadex.android.log.LibLog;

public class TelephonyConditionWatcher {
	private static final String TAG = TelephonyConditionWatcher.class.getSimpleName();

	/**
	 * Minimum gap in milliseconds between two signal-level reports sent by the listener.
	 */
	static final long SIGNAL_LEVEL_REPORT_INTERVAL = 30 * 1000L;

	private final PhoneStateListener phoneStateListener = new TelephonyStateListener(this);

	TelephonyManager telephonyManager;

	long lastReportTime;

	@SuppressWarnings("ResourceType")
	public TelephonyConditionWatcher(Context context) {
		this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Starting from construction time means no signal level is reported until 30 seconds after
		// the watcher is created.
		this.lastReportTime = System.currentTimeMillis();
	}

	public void hook() {
		// Each listen call replaces the listener's flags, so every call carries the flags granted
		// so far.
		int events = PhoneStateListener.LISTEN_SERVICE_STATE;
		telephonyManager.listen(phoneStateListener, events);
		try {
			telephonyManager.listen(phoneStateListener, events | PhoneStateListener.LISTEN_SIGNAL_STRENGTH);
			events |= PhoneStateListener.LISTEN_SIGNAL_STRENGTH;
		} catch (SecurityException e) {
			LibLog.w(TAG, "Permission denied for requesting singnal strength updates (READ_PHONE_STATE)");
		}
		try {
			// If signal strength was denied, events still lacks it here, so this call asks for
			// service state and cell location only.
			telephonyManager.listen(phoneStateListener, events | PhoneStateListener.LISTEN_CELL_LOCATION);
		} catch (SecurityException e) {
			LibLog.w(TAG, "Permission denied for requesting cell location updates (ACCESS_COARSE_LOCATION)");
		}
	}

	public void unhook() {
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
	}
}
