package com.quatadex.android.conditions.location;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;

import com.quatadex.android.conditions.ConditionModel;

/**
 * Turns each cell change into a CellLocationCondition and sends it through the watcher.
 */
class CellLocationListener extends PhoneStateListener {
     final LocationConditionWatcher watcher;

    CellLocationListener(LocationConditionWatcher locationConditionWatcher) {
        watcher = locationConditionWatcher;
    }

    @Override
    public void onCellLocationChanged(CellLocation cellLocation) {
        ConditionModel condition = new CellLocationCondition(cellLocation);
        // The condition already holds the cell, so acquire does not fetch and gets no Context.
        condition.acquire(null);
        watcher.sendLocation(condition);
    }
}
