/*
 * Turns system broadcasts about connectivity and the Bluetooth adapter state into a networking
 * condition JSON and passes it to the client under the NETWORK filter. On a connectivity change it
 * reports either an "active-interface" of "none" or a freshly acquired NetworkingCondition. When
 * the broadcast's network info says connected, it also starts a NetworkConnectionThread. Wi-Fi
 * signal strength broadcasts are matched but produce nothing. Bluetooth state changes are nested
 * under networking.interfaces.bluetooth.
 */
package com.quatadex.android.conditions.network;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.quatadex.android.MyApplication;
import com.quatadex.android.conditions.bluetooth.BluetoothNetworkingCondition;
import com.quatadex.android.log.LibLog;
import com.quatadex.android.protocol.JsonUtils;
import com.quatadex.android.protocol.model.ConditionFilters;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
class NetworkStateReceiver extends BroadcastReceiver {
    final NetworkConditionWatcher watcher;

    NetworkStateReceiver(NetworkConditionWatcher watcher) {
        this.watcher = watcher;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            JSONObject json = new JSONObject();

            // EXTRA_NO_CONNECTIVITY defaults to false, so a broadcast without the extra is treated
            // as connected and takes the acquire path.
            Boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            if (noConnectivity) {
                LibLog.d(NetworkConditionWatcher.TAG, "Detected no connectivity.");

                JSONObject networkingJson = new JSONObject();
                JsonUtils.safePut(networkingJson, "active-interface", "none");
                JsonUtils.safePut(json, "networking", networkingJson);
            } else {
                // A new NetworkingCondition is built on every broadcast, so nothing from earlier
                // broadcasts is carried into this report.
                NetworkingCondition networkCondition = new NetworkingCondition(context);
                networkCondition.acquire(context);
                JsonUtils.safePut(json, "networking", networkCondition.toJson());

                // The connection callback runs only when the broadcast carries a network info
                // extra that reports connected; a missing extra skips it.
                NetworkInfo networkInfo = intent.getParcelableExtra("networkInfo");
                if (networkInfo != null && networkInfo.isConnected()) {
                    // The callback runs on its own thread so that onReceive, which runs on the
                    // main thread, is not held up by it.
                    NetworkConnectionThread thread = new NetworkConnectionThread(this);
                    thread.start();
                }
            }

            // Both connectivity branches end here, so each connectivity broadcast sends exactly
            // one NETWORK condition: either the "none" interface or the acquired state.
            MyApplication.mClient.putCondition(json, ConditionFilters.Filter.NETWORK);
        } else if (action.equals("android.net.wifi.RSSI_CHANGED")) {
            // Signal strength changes are not reported
        } else if (action.equals("android.bluetooth.adapter.action.STATE_CHANGED")) {
            BluetoothNetworkingCondition bluetoothNetworkingCondition = new BluetoothNetworkingCondition(BluetoothAdapter.getDefaultAdapter());
            bluetoothNetworkingCondition.acquire(context);

            JSONObject json = new JSONObject();
            JSONObject networkingCondition = new JSONObject();
            JsonUtils.safePut(networkingCondition, "bluetooth", bluetoothNetworkingCondition.toJson());
            try {
                JsonUtils.safePut(networkingCondition, "bluetooth", NBSJSONObjectInstrumentation.init("bluetooth"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The Bluetooth object ends up at networking.interfaces.bluetooth, one level deeper
            // than the connectivity branch's networking object.
            JSONObject payload = new JSONObject();
            JsonUtils.safePut(payload, "interfaces", networkingCondition);
            JsonUtils.safePut(json, "networking", payload);

            MyApplication.mClient.putCondition(json, ConditionFilters.Filter.NETWORK);
        }
    }
}
