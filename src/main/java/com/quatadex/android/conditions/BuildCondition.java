/*
 * Counts app launches and notes version changes from values kept in private shared preferences,
 * and exposes them as JSON. acquire reads the stored count and previous version, increments the
 * count, hands the new values to a ConditionSaver on a thread pool, and fills jsonObject through
 * buildJson.
 */
package com.quatadex.android.conditions;

import android.content.Context;
import android.content.SharedPreferences;

import com.quatadex.android.MyApplication;
import com.quatadex.android.protocol.JsonUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class BuildCondition implements ConditionModel
{
    final SharedPreferences sharedPreferences;
    JSONObject jsonObject = new JSONObject();
    int launch_count = 0;
    int changed_from = -1;
    ExecutorService executorService = Executors.newFixedThreadPool(10);

    public BuildCondition(Context context)
    {

        sharedPreferences = context.getSharedPreferences("QuataDexBuildCondition", Context.MODE_PRIVATE);
    }

    private void buildJson()
    {
        JsonUtils.safePut(jsonObject, "launch_count", launch_count);
        // The stored count starts at 0, so the first launch reaches 1 here and reports
        // installation as true.
        JsonUtils.safePut(jsonObject, "installation", launch_count == 1);
        if (changed_from != -1)
        {
            JsonUtils.safePut(jsonObject, "changed_from", changed_from);
        }
    }

    @Override
    public void acquire(Context context)
    {
        launch_count = sharedPreferences.getInt("launchCount", 0);

        int curr_code = MyApplication.appInfo.getVersion().getNumber();
        // Defaulting to the current version means a first run never reports changed_from; a stored
        // 7 with a current 8 reports changed_from 7.
        int prev_code = sharedPreferences.getInt("prevVersion", curr_code);

        if (prev_code != curr_code)
        {
            changed_from = prev_code;
        }

        launch_count++;

        // Saved on a pool thread after launch_count has been incremented; the pool ends once
        // the save is done.
        executorService.submit(new ConditionSaver(this, curr_code));
        executorService.shutdown();
        buildJson();
    }

    @Override
    public JSONObject toJson()
    {
        return jsonObject;
    }
}
