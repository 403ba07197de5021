/*
 * Polls memory periodically: each run reads total and free memory, sends only the values that
 * differ from the watcher's previous snapshot under {"system":{"memory":...}}, stores the new
 * snapshot and schedules itself again.
 */
package com.quatadex.android.conditions.system;

import com.quatadex.android.MyApplication;
import com.quatadex.android.protocol.JsonUtils;
import com.quatadex.android.protocol.model.ConditionFilters;

import org.json.JSONObject;

class MemoryCheckRunnable implements Runnable {
	final SystemConditionWatcher watcher;

	MemoryCheckRunnable(SystemConditionWatcher watcher) {
		this.watcher = watcher;
	}

	@Override
	public void run() {
		SystemConditionWatcher.MemorySnapshot currentData = watcher.memoryInfoProvider.read();
		JSONObject memoryJson = new JSONObject();
		// Example: if only free changed since the last run, memoryJson holds just "free" and total
		// is left out.
		if (!watcher.lastMemoryInfo.free.equals(currentData.free)) {
			JsonUtils.safePut(memoryJson, "free", currentData.free);
		}
		if (!watcher.lastMemoryInfo.total.equals(currentData.total)) {
			JsonUtils.safePut(memoryJson, "total", currentData.total);
		}
		watcher.lastMemoryInfo = currentData;
		if (memoryJson.length() != 0) {
			JSONObject builderJson = new JSONObject();
			JsonUtils.safePut(builderJson, "memory", memoryJson);
			JSONObject stateSnapshotJson = new JSONObject();
			JsonUtils.safePut(stateSnapshotJson, "system", builderJson);
			MyApplication.mClient.putCondition(stateSnapshotJson, ConditionFilters.Filter.SYSTEM);
		}
		// Rescheduling happens even when nothing changed, so polling continues every 30 seconds
		// until the watcher removes the callback.
		watcher.handler.postDelayed(watcher.memoryChecker, 30000);
	}
}
