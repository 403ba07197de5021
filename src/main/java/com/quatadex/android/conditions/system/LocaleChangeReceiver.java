/*
 * Reports locale changes: when the registered broadcast arrives, the current default locale's
 * display name is wrapped as {"system":{"locale":...}} and handed to the shared client under the
 * SYSTEM filter.
 */
package com.quatadex.android.conditions.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quatadex.android.MyApplication;
import com.quatadex.android.protocol.JsonUtils;
import com.quatadex.android.protocol.model.ConditionFilters;

import java.util.Locale;

import org.json.JSONObject;

class LocaleChangeReceiver extends BroadcastReceiver {
	final SystemConditionWatcher watcher;

	LocaleChangeReceiver(SystemConditionWatcher watcher) {
		this.watcher = watcher;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the locale-changed action is handled; any other action delivered to this receiver
		// is ignored.
		if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
			JSONObject localeJson = new JSONObject();
			JsonUtils.safePut(localeJson, "locale", Locale.getDefault().getDisplayName());
			JSONObject builderJson = new JSONObject();
			JsonUtils.safePut(builderJson, "system", localeJson);
			MyApplication.mClient.putCondition(builderJson, ConditionFilters.Filter.SYSTEM);
		}
	}
}
