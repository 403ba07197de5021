package com.quatadex.android.conditions.location;

import android.content.Context;

import com.quatadex.android.conditions.ConditionModel;
import com.quatadex.android.protocol.JsonUtils;

import org.json.JSONObject;

/**
 * Combines the GPS result with the cell result, which is nested under "cell".
 */
public class LocationCondition implements ConditionModel {
    JSONObject jsonObject = new JSONObject();

    private void formatLocations(Context context) {

        ConditionModel gpsLocation = new GpsLocationCondition(context);
        gpsLocation.acquire(context);
        // jsonObject becomes the GPS object itself, so "cell" is added to it. If GPS found
        // nothing, the result holds only "cell".
        jsonObject = gpsLocation.toJson();

        ConditionModel cellLocationCondition = new CellLocationCondition(context);
        cellLocationCondition.acquire(context);
        JSONObject cell = cellLocationCondition.toJson();
        JsonUtils.safePut(jsonObject, "cell", cell);
    }


    @Override
    public void acquire(Context context) {
        formatLocations(context);
    }

    @Override
    public JSONObject toJson() {
        return jsonObject;
    }
}
