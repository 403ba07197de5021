package com.quatadex.android.conditions.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.quatadex.android.MyApplication;
import com.quatadex.android.QuataDex;
import com.quatadex.android.conditions.ConditionModel;
import com.quatadex.android.log.LibLog;
import com.quatadex.android.protocol.JsonUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * Reports the last known position as a "geo" object, at full precision in QA mode and rounded to
 * three decimals otherwise.
 */
public class GpsLocationCondition implements ConditionModel {

    private static final String TAG = GpsLocationCondition.class.getSimpleName();
    LocationManager locationManager;
    Location location = null;
    JSONObject jsonObject = new JSONObject();

    public GpsLocationCondition(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public GpsLocationCondition(Location location) {
        this.location = location;
    }

    @Override
    public void acquire(Context context) {
        if (location == null)
            location = fetchGeoLocation();
        formatGeoLocation(location);
    }

    Location fetchGeoLocation() {
        Location location = null;
        try {
            List<String> providers = locationManager.getProviders(true);
            // Enabled providers are tried from the end of the list back to the start, and the
            // first non-null fix wins. No enabled provider or no stored fix gives null.
            for (int i = providers.size() - 1; i >= 0; i--) {
                location = locationManager.getLastKnownLocation(providers.get(i));
                if (location != null) {
                    break;
                }
            }
        } catch (SecurityException e) {
            LibLog.w(TAG, "Permission denied for fetching last known GPS location (ACCESS_FINE_LOCATION)");
            location = null;
        }
        return location;
    }

    void formatGeoLocation(Location location) {
        if (location != null) {
            JSONObject geoLocationJson = new JSONObject();
            // The object is attached before it is filled. The later puts still show because
            // jsonObject holds this same instance.
            JsonUtils.safePut(jsonObject, "geo", geoLocationJson);

            if (MyApplication.mConfiguration.mode == QuataDex.Mode.QA) {
                JsonUtils.safePut(geoLocationJson, "latitude", location.getLatitude());
                JsonUtils.safePut(geoLocationJson, "longitude", location.getLongitude());

                if (location.hasAltitude()) {
                    JsonUtils.safePut(geoLocationJson, "altitude", location.getAltitude());
                }

                if (location.hasAccuracy()) {
                    JSONObject accuracyJson = new JSONObject();
                    // Location has a single accuracy radius, so it is written to both the
                    // horizontal and vertical keys.
                    float accuracy = location.getAccuracy();
                    JsonUtils.safePut(accuracyJson, "horizontal", accuracy);
                    JsonUtils.safePut(accuracyJson, "vertical", accuracy);
                    JsonUtils.safePut(geoLocationJson, "accuracy", accuracyJson);
                }
            } else {
                // Rounding example: 52.22977 * 1e3 rounds to 52230, and 52230 / 1000.0 = 52.23.
                // One unit of the third decimal is about 110 m of latitude.
                double lat =  Math.round(location.getLatitude() * 1e3) / 1000.0; //3 digits after comma
                double lng = Math.round(location.getLongitude() * 1e3) / 1000.0; //3 digits after comma
                JsonUtils.safePut(geoLocationJson, "latitude", lat);
                JsonUtils.safePut(geoLocationJson, "longitude", lng);
            }
        }
    }

    @Override
    public JSONObject toJson() {
        return jsonObject;
    }
}
