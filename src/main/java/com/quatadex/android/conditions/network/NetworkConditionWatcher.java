package com.quatadex.android.conditions.network;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.quatadex.android.util.SystemMy;

/**
 * Watches connectivity, Wi-Fi signal strength and Bluetooth changes with one receiver,
 * NetworkStateReceiver.
 */
public class NetworkConditionWatcher {
    static final String TAG = NetworkConditionWatcher.class.getSimpleName();
    private Context mContext;

    public NetworkConditionWatcher(Context context) {
        mContext = context;
    }

    public void hook() {
        // The same receiver is registered once per action, seven in all.
        mContext.registerReceiver(networkBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        mContext.registerReceiver(networkBroadcastReceiver, new IntentFilter(WifiManager.RSSI_CHANGED_ACTION));
        mContext.registerReceiver(networkBroadcastReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED));
        mContext.registerReceiver(networkBroadcastReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED));
        mContext.registerReceiver(networkBroadcastReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        mContext.registerReceiver(networkBroadcastReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        mContext.registerReceiver(networkBroadcastReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
    }

    public void unhook() {
        // One unregister call covers every registration made in hook.
        SystemMy.unregisterReceiverSafely(mContext, networkBroadcastReceiver);
    }

    private final BroadcastReceiver networkBroadcastReceiver = new NetworkStateReceiver(this);
}
