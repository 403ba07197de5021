package com.quatadex.android.conditions.location;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.quatadex.android.MyApplication;
import com.quatadex.android.conditions.ConditionModel;
import com.quatadex.android.conditions.ManifestProvider;
import com.quatadex.android.log.LibLog;
import com.quatadex.android.protocol.JsonUtils;
import com.quatadex.android.protocol.model.ConditionFilters;

import java.util.List;

import org.json.JSONObject;

/**
 * Pushes location conditions to the client as they change: network and GPS fixes through
 * locationListener, and cell changes through phoneStateListener. Call hook to start and unhook to
 * stop.
 */
public class LocationConditionWatcher {
    static final String TAG = LocationConditionWatcher.class.getSimpleName();
    /**
     * 5 * 60 * 1000 = 300000 ms, the minimum time between updates that LocationUpdateRequester
     * asks for.
     */
    static final long LOCATION_MIN_UPDATE_TIME = 5 * 60 * 1000L; //5 min

    Context mContext;
    LocationManager locationManager;
    TelephonyManager telephonyManager;
    Handler handler;
    Runnable registerRunnable = new LocationUpdateRequester(this);
    final LocationListener locationListener = new LocationUpdateListener(this);

    public LocationConditionWatcher(Context context) {
        mContext = context;
        // Bound to the constructing thread's looper, which must exist. Registration runs on this
        // thread, so location callbacks arrive on it.
        handler = new Handler();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    boolean hasProvider(String provider){
        List<String> providers = locationManager.getAllProviders();
        return providers.contains(provider);
    }

    public void hook() {
        // Posted rather than run inline, so requestLocationUpdates is called on the handler's
        // thread and uses its looper.
        handler.post(registerRunnable);

        if(ManifestProvider.hasPermission(mContext, "android.permission.ACCESS_COARSE_LOCATION")) {
            // Cell updates need ACCESS_COARSE_LOCATION; without it only a warning is logged.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CELL_LOCATION);
        }else{
            LibLog.w(TAG, "Permission denied for requesting cell location updates (ACCESS_COARSE_LOCATION)");
        }
    }

    void sendLocation(ConditionModel model) {
        JSONObject locationObject = new JSONObject();
        // Each update is sent as {"location": ...} under the LOCATION filter.
        JsonUtils.safePut(locationObject, "location", model.toJson());
        MyApplication.mClient.putCondition(locationObject, ConditionFilters.Filter.LOCATION);
    }

    public void unhook() {
        // A registration still waiting on the handler would otherwise run after this.
        handler.removeCallbacks(registerRunnable);
        locationManager.removeUpdates(locationListener);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * Field initializers run before the constructor body, so this is set before hook or unhook can
     * use it.
     */
    private final PhoneStateListener phoneStateListener = new CellLocationListener(this);
}
