package com.quatadex.android.logic;

import android.content.Context;

import com.quatadex.android.conditions.BuildCondition;
import com.quatadex.android.conditions.bluetooth.BluetoothConditionWatcher;
import com.quatadex.android.conditions.location.LocationCondition;
import com.quatadex.android.conditions.location.LocationConditionWatcher;
import com.quatadex.android.conditions.network.NetworkConditionWatcher;
import com.quatadex.android.conditions.network.NetworkingCondition;
import com.quatadex.android.conditions.power.PowerCondition;
import com.quatadex.android.conditions.power.PowerConditionWatcher;
import com.quatadex.android.conditions.screen.ScreenCondition;
import com.quatadex.android.conditions.screen.ScreenConditionWatcher;
import com.quatadex.android.conditions.system.SystemCondition;
import com.quatadex.android.conditions.system.SystemConditionWatcher;
import com.quatadex.android.conditions.telephony.TelephonyCondition;
import com.quatadex.android.conditions.telephony.TelephonyConditionWatcher;
import com.quatadex.android.log.LibLog;
import com.quatadex.android.protocol.JsonUtils;
import com.quatadex.android.protocol.model.ConditionFilters;

import java.util.EnumSet;

import org.json.JSONObject;

/**
 * Querying and hooking to different subsystems such as networking, location,
 * telephony.
 */
public class ConditionWatcher {

	public static final String TAG = ConditionWatcher.class.getSimpleName();

	/**
	 * The Filter values currently hooked; the set starts empty. hook and unhook keep it in step
	 * with the subsystem watchers they register and unregister.
	 */
	private EnumSet hooks;
	ScreenConditionWatcher screenConditionWatcher;
	PowerConditionWatcher powerConditionWatcher;
	TelephonyConditionWatcher telephonyConditionWatcher;
	SystemConditionWatcher systemConditionWatcher;
	LocationConditionWatcher locationConditionWatcher;
	NetworkConditionWatcher networkConditionWatcher;
	BluetoothConditionWatcher bluetoothConditionWatcher;

	public ConditionWatcher(final Context context) {
		// A context is required because all seven subsystem watchers are built from it in the
		// constructor.
		if (context == null) {
			throw new IllegalArgumentException("Context must not be null");
		}
		hooks = EnumSet.noneOf(ConditionFilters.Filter.class);
		screenConditionWatcher = new ScreenConditionWatcher(context);
		powerConditionWatcher = new PowerConditionWatcher(context);
		telephonyConditionWatcher = new TelephonyConditionWatcher(context);
		systemConditionWatcher = new SystemConditionWatcher(context);
		locationConditionWatcher = new LocationConditionWatcher(context);
		networkConditionWatcher = new NetworkConditionWatcher(context);
		bluetoothConditionWatcher = new BluetoothConditionWatcher(context);
	}

	public static JSONObject getFullCondition(final Context context) {
		// A null context yields an empty object instead of throwing.
		if (context == null) {
			LibLog.e(TAG, "Context must not be null.");
			return new JSONObject();
		}
		// Snapshot of every subsystem, keyed by name. The acquire calls block, so calling this on
		// the UI thread stalls it for the full duration.
		final JSONObject result = new JSONObject();

		/*
		 * Blocking calls.
		 */
		final LocationCondition locationCondition = new LocationCondition();
		locationCondition.acquire(context);
		JsonUtils.safePut(result, "location", locationCondition.toJson());

		final NetworkingCondition networking = new NetworkingCondition(context);
		networking.acquire(context);
		JsonUtils.safePut(result, "networking", networking.toJson());

		final TelephonyCondition telephonyCondition = new TelephonyCondition(
				context);
		telephonyCondition.acquire(context);
		JsonUtils.safePut(result, "telephony", telephonyCondition.toJson());

		SystemCondition systemCondition = new SystemCondition(context);
		systemCondition.acquire(context);
		JsonUtils.safePut(result, "system", systemCondition.toJson());

		BuildCondition buildCondition = new BuildCondition(context);
		buildCondition.acquire(context);
		JsonUtils.safePut(result, "build", buildCondition.toJson());

		
		ScreenCondition screenCondition = new ScreenCondition(context);
		screenCondition.acquire(context);
		JsonUtils.safePut(result, "screen", screenCondition.toJson());
		
		
		PowerCondition powerCondition = new PowerCondition(context);
		powerCondition.acquire(context);
		JsonUtils.safePut(result, "power", powerCondition.toJson());

		return result;
	}

	/**
	 * Hooks the subsystem watcher of a condition filter, so its changes are reported.
	 * 
	 * @param condition
	 *            condition to which should hook
	 */
	public void hook(final ConditionFilters.Filter condition) {
		// Null is rejected. A filter that is already hooked is left alone, so its watcher is
		// registered once.
		if (condition == null) {
			throw new IllegalArgumentException("Filter cannot be null");
		}
		if (hooks.add(condition)) {
			switch (condition) {
			case SCREEN:
				screenConditionWatcher.hook();
				break;
			case POWER:
				powerConditionWatcher.hook();
				break;
			case LOCATION:
				locationConditionWatcher.hook();
				break;
			case NETWORK:
				// Bluetooth bond changes are reported under the NETWORK filter as well.
				networkConditionWatcher.hook();
				bluetoothConditionWatcher.hook();
				break;
			case TELEPHONY:
				telephonyConditionWatcher.hook();
				break;
			case SYSTEM:
				systemConditionWatcher.hook();
				break;
			default:
				// CUSTOM has no subsystem watcher.
				break;
			}
		}
	}

	/**
	 * Check if this condition is hooked.
	 * 
	 * @param condition
	 *            condition to check
	 * @return true if hooked
	 */
	public boolean isHooked(final ConditionFilters.Filter condition) {
		// For a null filter this returns false instead of throwing.
		return hooks.contains(condition);
	}

	/**
	 * Unhooks the subsystem watcher of a condition filter and removes it from the hooked ones.
	 * 
	 * @param conditionName
	 *            condition to unhook
	 */
	public void unhook(final ConditionFilters.Filter conditionName) {
		// Unhooking a filter that is not hooked only logs a warning. A null argument throws
		// NullPointerException while the warning is built.
		if (!isHooked(conditionName)) {
			LibLog.w(TAG, "Attempted to unhook condition filter "
					+ conditionName.toString() + " when it wasn't hooked");
		} else {
			hooks.remove(conditionName);
			switch (conditionName) {
			case SCREEN:
				screenConditionWatcher.unhook();
				break;
			case POWER:
				powerConditionWatcher.unhook();
				break;
			case LOCATION:
				locationConditionWatcher.unhook();
				break;
			case NETWORK:
				networkConditionWatcher.unhook();
				bluetoothConditionWatcher.unhook();
				break;
			case TELEPHONY:
				telephonyConditionWatcher.unhook();
				break;
			case SYSTEM:
				systemConditionWatcher.unhook();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Unhooks all condition filters.
	 */
	public void unhookAll() {
		LibLog.v(TAG, "Unhooking all condition watcher subsystems");

		// Each filter is checked first so that filters that were never hooked produce no warnings.
		for (ConditionFilters.Filter filter : ConditionFilters.Filter.values()) {
			if (isHooked(filter)) {
				unhook(filter);
			}
		}
		
		LibLog.d(TAG, "Unhooked all condition watcher subsystems");
	}

}
