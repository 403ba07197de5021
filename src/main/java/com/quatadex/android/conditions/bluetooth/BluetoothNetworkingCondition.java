/*
 * Collects the local Bluetooth adapter's state, address, name, scan mode and paired devices into a
 * JSON condition. The constructor links mediumJson under the "medium" key of jsonObject, so the
 * fetch methods that write into mediumJson show up in toJson's result. acquire runs the fetch
 * steps only when an adapter was given; otherwise toJson returns just an empty medium object.
 * describeBluetoothDeviceJson is shared with BluetoothConditionWatcher to describe single devices.
 */
package com.quatadex.android.conditions.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Looper;

import com.quatadex.android.conditions.ConditionModel;
import com.quatadex.android.device.BluetoothDeviceClassMapper;
import com.quatadex.android.protocol.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class BluetoothNetworkingCondition implements ConditionModel{
    JSONObject jsonObject = new JSONObject();
    JSONObject mediumJson = new JSONObject();
    private BluetoothAdapter bluetoothAdapter;

    public BluetoothNetworkingCondition(BluetoothAdapter bluetoothAdapter) {
        this.bluetoothAdapter = bluetoothAdapter;

        // Looper.prepare throws if the thread already has a Looper, so it is called only on
        // threads without one.
        if (Looper.myLooper() == null)
        {
            Looper.prepare();
        }

        JsonUtils.safePut(jsonObject, "medium", mediumJson);

    }

    public static JSONObject describeBluetoothDeviceJson(BluetoothDevice bluetoothDevice)
    {
        // Devices that are null or have no Bluetooth class yield the shared NULL, which callers
        // must not write into.
        JSONObject res = NULL;
        if (bluetoothDevice != null && bluetoothDevice.getBluetoothClass() != null)
        {
            BluetoothClass btClass = bluetoothDevice.getBluetoothClass();

            res = new JSONObject();

            JsonUtils.safePut(res, "state", BluetoothConditionWatcher.bondStateToString(bluetoothDevice.getBondState()));
            JsonUtils.safePut(res, "name", bluetoothDevice.getName());
            JsonUtils.safePut(res, "mac", bluetoothDevice.getAddress());

            BluetoothDeviceClassMapper deviceClassMapper = new BluetoothDeviceClassMapper(btClass);

            JSONObject clazzObject = new JSONObject();
            // clazzObject is added before it is filled; the later puts still show because res
            // holds the same object.
            JsonUtils.safePut(res, "class", clazzObject);
            JsonUtils.safePut(clazzObject, "major", deviceClassMapper.getMajorClass());
            JsonUtils.safePut(clazzObject, "minor", deviceClassMapper.getMinorClass());
        }
        return res;
    }

    @Override
    public void acquire(Context context)
    {
        if (bluetoothAdapter != null)
        {
            fetchDeviceName();
            fetchMacAddress();
            fetchAdapterState();
            fetchAvailability();
            fetchPairedDevices();
        }
    }

    void fetchAdapterState()
    {
        // Adapter states outside the four listed constants report "unknown".
        String state = "unknown";

        switch (bluetoothAdapter.getState())
        {
            case BluetoothAdapter.STATE_OFF:
                state = "off";
                break;
            case BluetoothAdapter.STATE_ON:
                state = "on";
                break;
            case BluetoothAdapter.STATE_TURNING_OFF:
                state = "turning off";
                break;
            case BluetoothAdapter.STATE_TURNING_ON:
                state = "turning on";
                break;
        }

        JsonUtils.safePut(jsonObject, "state", state);
    }

    void fetchAvailability()
    {
        String availability = "unknown";

        // Scan modes map to none, connectable or discoverable; any other value reports "unknown".
        switch (bluetoothAdapter.getScanMode())
        {
            case BluetoothAdapter.SCAN_MODE_NONE:
                availability = "none";
                break;
            case BluetoothAdapter.SCAN_MODE_CONNECTABLE:
                availability = "connectable";
                break;
            case BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE:
                availability = "discoverable";
                break;
        }

        JsonUtils.safePut(mediumJson, "availability", availability);
    }

    void fetchDeviceName()
    {
        // A NullPointerException while reading the name leaves device-name out of the medium
        // object instead of failing acquire.
        try
        {
            JsonUtils.safePut(mediumJson, "device-name", bluetoothAdapter.getName());
        }
        catch (NullPointerException e)
        {

        }
    }

    void fetchMacAddress()
    {
        // mac and state sit at the top level of the condition, beside medium.
        JsonUtils.safePut(jsonObject, "mac", bluetoothAdapter.getAddress());
    }

    void fetchPairedDevices()
    {
        JSONArray jsonArray = new JSONArray();
        // Each bonded device becomes one array entry, including the shared NULL for devices
        // without a class.
        for (BluetoothDevice device : bluetoothAdapter.getBondedDevices())
        {
            jsonArray.put(describeBluetoothDeviceJson(device));
        }

        JsonUtils.safePut(mediumJson, "paired-devices", jsonArray);
    }

    @Override
    public JSONObject toJson() {
        return jsonObject;
    }
}
