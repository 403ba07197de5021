/*
 * Builds the body of the identify call from application-wide state. It takes the API key and mode
 * from the application's configuration, the library version from SDK properties, the app version,
 * and the current condition from ConditionWatcher. The Context passed in is used only for the SDK
 * properties and the condition.
 */
package com.quatadex.android.protocol.identify;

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

import org.json.JSONObject;

@NBSInstrumented
public class IdentifyRequest implements Request {

    @Override
    public String toJson(Context ctx) {
        Version version = new Version(SdkProperties.getVersionNumber(ctx), SdkProperties.getVersionName(ctx));
        JSONObject j = new JSONObject();
        JsonUtils.safePut(j, "application_key", MyApplication.mConfiguration.apiKey);
        JsonUtils.safePut(j, "library_version", version.toJson());
        JsonUtils.safePut(j, "application_version", MyApplication.appInfo.getVersion().toJson());
        // Any mode other than QA, including a null mode, is reported as MARKET_MODE.
        JsonUtils.safePut(j, "mode", (MyApplication.mConfiguration.mode == QuataDex.Mode.QA) ? "QA_MODE" : "MARKET_MODE");
        JsonUtils.safePut(j, "initial_condition", ConditionWatcher.getFullCondition(ctx));

        return NBSJSONObjectInstrumentation.toString(j);
    }
}
