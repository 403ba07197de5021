/*
 * Empty condition: acquire collects nothing and toJson always returns the shared NULL object.
 */
package com.quatadex.android.conditions;

import android.content.Context;

import org.json.JSONObject;

final class NullConditionModel implements ConditionModel {
    @Override
    public void acquire(Context context) {
    }

    @Override
    public JSONObject toJson() {
        return NULL;
    }
}
