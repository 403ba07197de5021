/*
 * Keeps system conditions current after startup: hook starts the memory poll one second later and
 * registers the locale receiver, and unhook undoes both. The watcher owns the state the poll
 * shares: the handler that schedules it, the reader for /proc/meminfo and the last snapshot it
 * compares against.
 */
package com.quatadex.android.conditions.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

import com.quatadex.android.device.DeviceUtils;
import com.quatadex.android.util.Files;
import com.quatadex.android.util.SystemMy;

import java.io.File;
import java.util.Map;

public class SystemConditionWatcher {
	MemoryInfoProvider memoryInfoProvider;

	MemorySnapshot lastMemoryInfo;

	Handler handler;

	Runnable memoryChecker = new MemoryCheckRunnable(this);

	BroadcastReceiver systemBroadcastReceiver = new LocaleChangeReceiver(this);

	Context mContext;

	public SystemConditionWatcher(Context context) {
		this.mContext = context;
		// A no-argument Handler binds to the constructing thread's Looper, so the watcher must be
		// built on a thread that has one, and the poll then runs on that thread.
		this.handler = new Handler();
		this.memoryInfoProvider = new MemoryInfoProvider();
		this.lastMemoryInfo = new MemorySnapshot();
	}

	public void hook() {
		handler.postDelayed(memoryChecker, 1000);
		if (DeviceUtils.supportsApiVersion(Build.VERSION_CODES.ECLAIR_MR1)) {
			mContext.registerReceiver(systemBroadcastReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
		}
	}

	public void unhook() {
		SystemMy.unregisterReceiverSafely(mContext, systemBroadcastReceiver);
		handler.removeCallbacks(memoryChecker);
	}

	static class MemoryInfoProvider {
		public MemorySnapshot read() {
			Map<String, String> properties = Files.readMap(new File("/proc/meminfo"));
			MemorySnapshot snapshot = new MemorySnapshot();
			snapshot.total = properties.get("MemTotal");
			snapshot.free = properties.get("MemFree");
			return snapshot;
		}
	}

	static class MemorySnapshot {
		/**
		 * Empty defaults make the first poll report any total and free values that differ from an
		 * empty string.
		 */
		public String total = "";
		public String free = "";
	}
}
