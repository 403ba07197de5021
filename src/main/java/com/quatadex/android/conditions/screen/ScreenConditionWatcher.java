/*
 * Reports screen orientation and rotation to the client under the SCREEN filter whenever the
 * device configuration changes. Each broadcast builds a new ScreenCondition and calls only
 * fetchOrientation. The screen object that is sent therefore holds orientation and rotation but no
 * resolution, density or colours. hook registers for configuration changes and unhook removes that
 * registration.
 */
package com.quatadex.android.conditions.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quatadex.android.MyApplication;
import com.quatadex.android.protocol.JsonUtils;
import com.quatadex.android.protocol.model.ConditionFilters;
import com.quatadex.android.util.SystemMy;

import org.json.JSONObject;

/**
 * Broadcast receiver of screen condition
 */
public class ScreenConditionWatcher extends BroadcastReceiver {
    private Context mContext;

    public ScreenConditionWatcher(Context context) {
        mContext = context;
    }

    public void hook() {
        mContext.registerReceiver(this, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
            // A new condition per broadcast reads the display as it is after the change, instead
            // of reusing earlier values.
            ScreenCondition screen = new ScreenCondition(context);
            screen.fetchOrientation();
            JSONObject json = new JSONObject();
            JsonUtils.safePut(json, "screen", screen.toJson());
            MyApplication.mClient.putCondition(json, ConditionFilters.Filter.SCREEN);
        }
    }

    public void unhook() {
        SystemMy.unregisterReceiverSafely(mContext, this);
    }
}
