package com.quatadex.android.conditions.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.quatadex.android.conditions.ConditionModel;

/**
 * Turns each GPS fix into a GpsLocationCondition and sends it through the watcher.
 */
class LocationUpdateListener implements LocationListener {
    final LocationConditionWatcher watcher;

    LocationUpdateListener(LocationConditionWatcher locationConditionWatcher) {
        watcher = locationConditionWatcher;
    }

    @Override
    public void onLocationChanged(Location location) {
        ConditionModel condition = new GpsLocationCondition(location);
        // The condition already holds the fix, so acquire does not fetch and gets no Context.
        condition.acquire(null);
        watcher.sendLocation(condition);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
