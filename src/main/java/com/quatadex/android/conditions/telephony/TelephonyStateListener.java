/*
 * Turns phone-state callbacks into telephony condition updates sent to the shared client under the
 * TELEPHONY filter. Service-state changes are sent every time with carrier and roaming, while
 * signal levels pass through a throttle kept on the watcher.
 */
package com.quatadex.android.conditions.telephony;

import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;

import com.quatadex.android.MyApplication;
import com.quatadex.android.protocol.JsonUtils;
import com.quatadex.android.protocol.model.ConditionFilters;

import org.json.JSONObject;

class TelephonyStateListener extends PhoneStateListener {
	final TelephonyConditionWatcher watcher;

	TelephonyStateListener(TelephonyConditionWatcher watcher) {
		this.watcher = watcher;
	}

	@Override
	public void onServiceStateChanged(ServiceState serviceState) {
		JSONObject telephonyJson = new JSONObject();
		JsonUtils.safePut(telephonyJson, "carrier", serviceState.getOperatorAlphaLong());
		JsonUtils.safePut(telephonyJson, "roaming", serviceState.getRoaming());
		JSONObject builderJson = new JSONObject();
		JsonUtils.safePut(builderJson, "telephony", telephonyJson);
		MyApplication.mClient.putCondition(builderJson, ConditionFilters.Filter.TELEPHONY);
	}

	@Override
	public void onSignalStrengthChanged(int asu) {
		// reports are throttled to one every 30 seconds
		long now = System.currentTimeMillis();
		// Example: with lastReportTime 0, a reading at 29,999 ms is dropped, and one at 30,000 ms
		// is sent and becomes the new lastReportTime; dropped readings are never sent later.
		if (now - watcher.lastReportTime >= TelephonyConditionWatcher.SIGNAL_LEVEL_REPORT_INTERVAL) {
			watcher.lastReportTime = now;
			JSONObject telephonyJson = new JSONObject();
			JsonUtils.safePut(telephonyJson, "signal-level", asu);
			JSONObject builderJson = new JSONObject();
			JsonUtils.safePut(builderJson, "telephony", telephonyJson);
			MyApplication.mClient.putCondition(builderJson, ConditionFilters.Filter.TELEPHONY);
		}
	}

	@Override
	public void onSignalStrengthsChanged(SignalStrength signalStrength) {
		// Forwards the GSM signal strength so this callback shares the same throttle as the
		// single-value one.
		onSignalStrengthChanged(signalStrength.getGsmSignalStrength());
	}
}
