package com.quatadex.android.conditions.location;

import android.location.LocationManager;

import com.quatadex.android.conditions.ManifestProvider;
import com.quatadex.android.log.LibLog;

/**
 * Registers the watcher's listener for network and GPS updates. Updates come at most every 300000
 * ms (5 min), with no minimum distance.
 */
class LocationUpdateRequester implements Runnable {
	 final LocationConditionWatcher watcher;
	LocationUpdateRequester(LocationConditionWatcher locationConditionWatcher) {
		watcher = locationConditionWatcher;
	}
	
	@Override
	public void run() {
        // Network updates need either location permission and a network provider present on the
        // device.
        if((ManifestProvider.hasPermission(watcher.mContext, "android.permission.ACCESS_FINE_LOCATION") || ManifestProvider.hasPermission(watcher.mContext, "android.permission.ACCESS_COARSE_LOCATION")) && watcher.hasProvider(LocationManager.NETWORK_PROVIDER)) {
            watcher.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, LocationConditionWatcher.LOCATION_MIN_UPDATE_TIME, 0f, watcher.locationListener);
        }else{
            LibLog.w(LocationConditionWatcher.TAG, "network Permission denied for requesting location updates (ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION)");
        }
        // GPS updates need a GPS provider and ACCESS_FINE_LOCATION; with coarse permission alone
        // the request throws a SecurityException.
        if(watcher.hasProvider(LocationManager.GPS_PROVIDER) && ManifestProvider.hasPermission(watcher.mContext, "android.permission.ACCESS_FINE_LOCATION")) {
            watcher.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LocationConditionWatcher.LOCATION_MIN_UPDATE_TIME, 0f, watcher.locationListener);
        }else{
            LibLog.w(LocationConditionWatcher.TAG, "gps Permission denied for requesting location updates (ACCESS_FINE_LOCATION)");
        }
	}
}
