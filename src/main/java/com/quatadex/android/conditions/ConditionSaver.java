/*
 * Persists a BuildCondition's launch count and the given version with a synchronous commit,
 * reading launch_count when run rather than when constructed, on whichever thread runs it.
 */
package com.quatadex.android.conditions;

import android.content.SharedPreferences;

class ConditionSaver implements Runnable {

    final BuildCondition condition;
    final int version;

    ConditionSaver(BuildCondition condition, int version) {

        this.condition = condition;
        this.version = version;
    }

    @Override
    public void run() {
        SharedPreferences.Editor editor = condition.sharedPreferences.edit();
        editor.putInt("launchCount", condition.launch_count);
        editor.putInt("prevVersion", version);
        editor.commit();
    }
}
