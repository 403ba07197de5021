package com.quatadex.android.conditions.network;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quatadex.android.MyApplication;
import com.quatadex.android.QuataDex;
import com.quatadex.android.conditions.ConditionModel;
import com.quatadex.android.conditions.ManifestProvider;
import com.quatadex.android.conditions.bluetooth.BluetoothNetworkingCondition;
import com.quatadex.android.log.LibLog;
import com.quatadex.android.protocol.JsonUtils;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Produces {"interfaces": {"wifi", "bluetooth"}, "active-interface"} for the current device state.
 */
public class NetworkingCondition implements ConditionModel {

    private static final String TAG = NetworkingCondition.class.getSimpleName();
    JSONObject jsonObject = new JSONObject();
    JSONObject interfacesJson = new JSONObject();
    ConnectivityManager connectivityManager;
    private Context mContext;

    public NetworkingCondition(Context context) {
        mContext = context;
    }

    @Override
    public void acquire(Context context) {
        // The Wi-Fi and Bluetooth steps fill interfacesJson, which is attached last. A key whose
        // permission is missing is left out.
        fetchWifiInterfaceInfo();
        fetchBluetoothInterfaceInfo();
        fetchActiveInterface();
        JsonUtils.safePut(jsonObject, "interfaces", interfacesJson);
    }

    void fetchActiveInterface() {
        if (ManifestProvider.hasPermission(mContext, "android.permission.ACCESS_NETWORK_STATE")) {
            ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                if (activeNetwork != null) {
                    // Lowercased with Locale.ENGLISH so the result does not depend on the device
                    // locale. In Turkish, "WIFI" would become "wıfı".
                    JsonUtils.safePut(jsonObject, "active-interface", activeNetwork.getTypeName().toLowerCase(Locale.ENGLISH));
                }
            }
        }
    }

    void fetchBluetoothInterfaceInfo() {
        // Without BLUETOOTH the "bluetooth" key is omitted and a warning is logged.
        if (ManifestProvider.hasPermission(mContext, "android.permission.BLUETOOTH")) {
            if (ManifestProvider.hasPermission(mContext, Manifest.permission.BLUETOOTH)) {
                BluetoothNetworkingCondition bluetoothCondition = new BluetoothNetworkingCondition(BluetoothAdapter.getDefaultAdapter());
                bluetoothCondition.acquire(mContext);
                JsonUtils.safePut(interfacesJson, "bluetooth", bluetoothCondition.toJson());
            } else {
                JsonUtils.safePut(interfacesJson, "bluetooth", true);
            }
        } else {
            LibLog.w(TAG, "Permission denied for reading Bluetooth (BLUETOOTH)");
        }
    }

    void fetchWifiInterfaceInfo() {
        // Wi-Fi info needs both ACCESS_WIFI_STATE and ACCESS_NETWORK_STATE.
        if (ManifestProvider.hasPermission(mContext, "android.permission.ACCESS_WIFI_STATE") && ManifestProvider.hasPermission(mContext, "android.permission.ACCESS_NETWORK_STATE")) {
            // Full Wi-Fi details are reported only in QA mode; otherwise true just marks that
            // Wi-Fi state is readable.
            if (MyApplication.mConfiguration.mode == QuataDex.Mode.QA) {
                JsonUtils.safePut(interfacesJson, "wifi", new WifiNetworkingCondition(mContext).toJson());
            } else {
                JsonUtils.safePut(interfacesJson, "wifi", true);
            }
        } else {
            LibLog.w(TAG, "Permission denied for reading network state (ACCESS_WIFI_STATE)");
        }
    }

    @Override
    public JSONObject toJson() {
        return jsonObject;
    }
}
