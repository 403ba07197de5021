/*
 * Contract for conditions: acquire collects data, then toJson returns it; NULL_MODEL does nothing.
 */
package com.quatadex.android.conditions;

import android.content.Context;

import com.quatadex.android.protocol.JsonModel;

public interface ConditionModel extends JsonModel {
    static final ConditionModel NULL_MODEL = new NullConditionModel();

    public void acquire(Context context);
}
