/*
 * Listens for battery and power-connection broadcasts and forwards changed power fields to the
 * client under the POWER filter. One PowerCondition lives as long as the watcher, so its
 * remembered last values suppress repeated readings across broadcasts. Each battery-changed intent
 * is handed to it through setBatteryIntent before acquire. hook starts the three registrations and
 * unhook removes them.
 */
package com.quatadex.android.conditions.power;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quatadex.android.MyApplication;
import com.quatadex.android.protocol.JsonUtils;
import com.quatadex.android.protocol.model.ConditionFilters;
import com.quatadex.android.util.SystemMy;

import org.json.JSONObject;

public class PowerConditionWatcher extends BroadcastReceiver {
    private Context mContext;
    private PowerCondition powerCondition;

    public PowerConditionWatcher(Context context) {
        mContext = context;
        powerCondition = new PowerCondition(mContext);
    }

    public void hook() {
        mContext.registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        mContext.registerReceiver(this, new IntentFilter(Intent.ACTION_POWER_CONNECTED));
        mContext.registerReceiver(this, new IntentFilter(Intent.ACTION_POWER_DISCONNECTED));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Power connected and disconnected broadcasts are received, but only battery-changed ones
        // are processed.
        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            JSONObject json = new JSONObject();

            powerCondition.setBatteryIntent(intent);
            powerCondition.acquire(context);

            JSONObject power = powerCondition.toJson();
            // Nothing is sent when no field changed since the previous broadcast, because the
            // condition then returns an empty object.
            if (power.length() > 0) {
                JsonUtils.safePut(json, "power", power);
                MyApplication.mClient.putCondition(json, ConditionFilters.Filter.POWER);
            }
        }
    }

    public void unhook() {
        SystemMy.unregisterReceiverSafely(mContext, this);
    }
}
