package com.quatadex.android.conditions.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.quatadex.android.MyApplication;
import com.quatadex.android.QuataDex;
import com.quatadex.android.conditions.ConditionModel;
import com.quatadex.android.device.DeviceUtils;
import com.quatadex.android.log.LibLog;
import com.quatadex.android.protocol.JsonUtils;

import org.json.JSONObject;

/**
 * Reports the serving GSM or CDMA cell as a "cell" object. Built from a Context, the cell is
 * fetched on acquire; built from a CellLocation, the given cell is used.
 */
public class CellLocationCondition implements ConditionModel {

    private static final String TAG = CellLocationCondition.class.getSimpleName();
    private TelephonyManager telephonyManager;
    private CellLocation cellLocation;
    private JSONObject jsonObject = new JSONObject();

    public CellLocationCondition(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public CellLocationCondition(CellLocation cellLocation) {
        this.cellLocation = cellLocation;
    }

    @SuppressLint("NewApi")
    private void formatCellLocation(CellLocation cellLocation) {
        // A null cell (no permission or no service) leaves jsonObject empty.
        if (cellLocation != null) {
            JSONObject cellLocationJson = new JSONObject();

            // Any other CellLocation subtype still yields a "cell" object, just with no fields.
            if (cellLocation instanceof GsmCellLocation) {
                GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
                JsonUtils.safePut(cellLocationJson, "type", "gsm");
                JsonUtils.safePut(cellLocationJson, "cell-id", gsmCellLocation.getCid());
                JsonUtils.safePut(cellLocationJson, "location-area-code", gsmCellLocation.getLac());
                // getPsc exists only from API 9, hence this check and the NewApi suppression
                // above.
                if (DeviceUtils.supportsApiVersion(Build.VERSION_CODES.GINGERBREAD)) {
                    JsonUtils.safePut(cellLocationJson, "primary-scrambling-code", gsmCellLocation.getPsc());
                }
            } else if (cellLocation instanceof CdmaCellLocation) {
                CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) cellLocation;
                JsonUtils.safePut(cellLocationJson, "type", "cdma");
                JsonUtils.safePut(cellLocationJson, "base-station-id", cdmaCellLocation.getBaseStationId());
                JsonUtils.safePut(cellLocationJson, "base-station-lat", cdmaCellLocation.getBaseStationLatitude());
                JsonUtils.safePut(cellLocationJson, "base-station-lng", cdmaCellLocation.getBaseStationLongitude());
                JsonUtils.safePut(cellLocationJson, "network-id", cdmaCellLocation.getNetworkId());
                JsonUtils.safePut(cellLocationJson, "system-id", cdmaCellLocation.getSystemId());
            }

            // Cell details are reported only in QA mode; in any other mode the object stays empty
            // even when a cell was found.
            if (MyApplication.mConfiguration.mode == QuataDex.Mode.QA)
                JsonUtils.safePut(jsonObject, "cell", cellLocationJson);
        }
    }

    @Override
    public void acquire(Context context) {
        // A cell given to the constructor takes priority; only a missing one is fetched from the
        // telephony service, which only the Context constructor sets.
        if (cellLocation == null && telephonyManager != null) {
            cellLocation = fetchCellLocation();
        }
        formatCellLocation(cellLocation);
    }

    CellLocation fetchCellLocation() {
        CellLocation cellLocation;
        try {
            cellLocation = telephonyManager.getCellLocation();
        }catch (SecurityException e){
            LibLog.w(TAG, "Permission denied for fetching last know cell location (ACCESS_COARSE_LOCATION)");
            cellLocation = null;
        }
        return cellLocation;
    }

    @Override
    public JSONObject toJson() {
        return jsonObject;
    }
}
