/*
 * Builds the JSON text body of a login request. It gathers the library's version, the run mode,
 * the application key, the package name and version, an initial device condition and a timestamp
 * into one object, and returns that object as a string. A caller may preset the condition with
 * setInitialCondition before calling toJson; otherwise toJson reads the current condition from
 * ConditionWatcher.
 */
package com.quatadex.android.protocol.login;

import android.content.Context;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.quatadex.android.MyApplication;
import com.quatadex.android.QuataDex;
import com.quatadex.android.common.SdkProperties;
import com.quatadex.android.logic.ConditionWatcher;
import com.quatadex.android.protocol.JsonUtils;
import com.quatadex.android.protocol.Request;
import com.quatadex.android.protocol.model.Version;
import com.quatadex.android.util.Common;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class LoginRequest implements Request {

    /**
     * Raw JSON text for the initial condition; while it is null, toJson reads the current
     * condition instead.
     */
    String initialCondition;

    public void setInitialCondition(String initialCondition) {
        this.initialCondition = initialCondition;
    }

    @Override
    public String toJson(Context context) {
//        Library version
        int libraryVersionNum = SdkProperties.getVersionNumber(context);
        String libraryVersionName = SdkProperties.getVersionName(context);
        Version libraryVersion = new Version(libraryVersionNum, libraryVersionName);

//        Building JSON
        JSONObject result = new JSONObject();
        JsonUtils.safePut(result, "library_version", libraryVersion.toJson());
        // Only QA maps to "QA_MODE"; every other configured mode is sent as "MARKET_MODE".
        JsonUtils.safePut(result, "mode", MyApplication.mConfiguration.mode == QuataDex.Mode.QA?"QA_MODE":"MARKET_MODE");
        JsonUtils.safePut(result, "application_key", MyApplication.appInfo.getApiKey());
        JsonUtils.safePut(result, "app_platform_id", context.getPackageName());
        JsonUtils.safePut(result, "application_version", MyApplication.appInfo.getVersion().toJson());
        if (initialCondition == null) {
            JsonUtils.safePut(result, "initial_condition", ConditionWatcher.getFullCondition(context));
        } else {
            // If building a JSON object from the preset text throws JSONException, an empty object
            // is sent instead, so the rest of the request is still built.
            try {
                JsonUtils.safePut(result, "initial_condition", NBSJSONObjectInstrumentation.init(initialCondition));
            } catch (JSONException e) {
                JsonUtils.safePut(result, "initial_condition", new JSONObject());
            }
        }
        // Taken each time toJson runs, not when the request object is created.
        JsonUtils.safePut(result, "timestamp", Common.getCurrentTimestamp());
        return NBSJSONObjectInstrumentation.toString(result);
    }
}
