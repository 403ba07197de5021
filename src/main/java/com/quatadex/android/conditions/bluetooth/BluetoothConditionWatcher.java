/*
 * Listens for Bluetooth bond state broadcasts and reports each change as a networking condition.
 * hook fetches the default adapter and registers this receiver, and unhook unregisters it. On each
 * bond change, onReceive lists every bonded device except the one that changed, then appends that
 * device with its previous and new bond states. It nests the list under networking, interfaces,
 * bluetooth, medium and paired-devices, and passes it to the application client with the network
 * filter.
 */
package com.quatadex.android.conditions.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quatadex.android.MyApplication;
import com.quatadex.android.protocol.JsonModel;
import com.quatadex.android.protocol.JsonUtils;
import com.quatadex.android.protocol.model.ConditionFilters;
import com.quatadex.android.util.SystemMy;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class BluetoothConditionWatcher extends BroadcastReceiver {

    BluetoothAdapter bluetoothAdapter;
    Context context;

    public BluetoothConditionWatcher(Context context){
        this.context = context;
    }

    /**
     * Maps BluetoothDevice bond constants to text; any other value, including the -1 used when an
     * intent extra is absent, gives "unknown".
     */
    public static String bondStateToString(int state)
    {
        String res = "unknown";
        switch (state)
        {
            case BluetoothDevice.BOND_NONE:
                res = "none";
                break;
            case BluetoothDevice.BOND_BONDING:
                res = "bonding";
                break;
            case BluetoothDevice.BOND_BONDED:
                res = "bonded";
                break;
        }

        return res;
    }

    private Set getBondedDevices()
    {
        // The adapter is null before hook runs or on hardware without Bluetooth, so an empty set
        // is returned and no paired devices are listed.
        if (bluetoothAdapter == null)
        {
            return new HashSet();
        }
        else
        {
            return bluetoothAdapter.getBondedDevices();
        }
    }

    public void hook(){
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // Bond changes are only reported after this registration, and they keep arriving until
        // unhook.
        context.registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action))
        {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            JSONArray devices = new JSONArray();
            JSONObject jsonObject;

            Set bondedDevices = getBondedDevices();

            for (Object devObj : bondedDevices)
            {
                BluetoothDevice dev = (BluetoothDevice) devObj;
                // The changed device is skipped here because it is appended last with its state
                // transition, so it appears only once.
                if (dev.equals(device))
                {
                    continue;
                }
                // Devices without a Bluetooth class come back as the shared NULL and are added as
                // they are.
                jsonObject = BluetoothNetworkingCondition.describeBluetoothDeviceJson(dev);
                devices.put(jsonObject);
            }

            int newState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
            int prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1);

            jsonObject = BluetoothNetworkingCondition.describeBluetoothDeviceJson(device);
            // A device without a class gives the shared NULL, which must not be written into.
            if (jsonObject == JsonModel.NULL)
            {
                jsonObject = new JSONObject();
            }
            JsonUtils.safePut(jsonObject, "previous-state", bondStateToString(prevState));
            JsonUtils.safePut(jsonObject, "state", bondStateToString(newState));

            devices.put(jsonObject);

            // The resulting shape is
            // {"networking":{"interfaces":{"bluetooth":{"medium":{"paired-devices":[...]}}}}}.
            JSONObject devicesJson = new JSONObject();
            JsonUtils.safePut(devicesJson, "paired-devices", devices);

            JSONObject mediumJson = new JSONObject();
            JsonUtils.safePut(mediumJson, "medium", devicesJson);
            JSONObject bluetoothJson = new JSONObject();
            JsonUtils.safePut(bluetoothJson, "bluetooth", mediumJson);
            JSONObject interfacesJson = new JSONObject();
            JsonUtils.safePut(interfacesJson, "interfaces", bluetoothJson);
            JSONObject networkingJson = new JSONObject();
            JsonUtils.safePut(networkingJson, "networking", interfacesJson);

            MyApplication.mClient.putCondition(networkingJson, ConditionFilters.Filter.NETWORK);
        }
    }

    public void unhook(){
        SystemMy.unregisterReceiverSafely(context, this);
    }
}
