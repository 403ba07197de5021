/*
 * Holds the parsed reply of the identify call: the result status, bootstrap data, user list,
 * splash message and endpoints. fromJson reads each part with the lenient opt getters and hands it
 * to the matching model's own parser. toJson writes the same five keys back as a JSON string. The
 * getters return the parsed parts as stored.
 */
package com.quatadex.android.protocol.identify;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.quatadex.android.common.User;
import com.quatadex.android.logic.IdentifyResult;
import com.quatadex.android.protocol.JsonUtils;
import com.quatadex.android.protocol.model.Bootstrap;
import com.quatadex.android.protocol.model.ConditionFilters;
import com.quatadex.android.protocol.model.Endpoints;
import com.quatadex.android.protocol.model.SplashMessage;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class IdentifyResponse {

    public static final String TAG = IdentifyResponse.class.getSimpleName();

    IdentifyResult result;
    Bootstrap bootstrap;
    List<User> users;
    SplashMessage splashMessage;
    Endpoints endpoints;

    public IdentifyResponse(IdentifyResult result, Bootstrap bootstrap, List<User> users, SplashMessage splashMessage,
                            Endpoints endpoints) {
        this.result = result;
        this.bootstrap = bootstrap;
        this.users = users;
        this.splashMessage = splashMessage;
        this.endpoints = endpoints;
    }

    /**
     * Missing keys do not throw. optString yields an empty string, and the object and array
     * getters yield null, so each model parser must cope with those values. For example, a reply
     * holding only a status key passes null to the bootstrap, users, message and endpoints
     * parsers.
     */
    public static IdentifyResponse fromJson(JSONObject j) {

        final String status = j.optString("status");
        final JSONObject bootstrap = j.optJSONObject("bootstrap");
        final JSONArray users = j.optJSONArray("users");
        final JSONObject message = j.optJSONObject("message");
        final JSONObject endpoints = j.optJSONObject("endpoints");

        final IdentifyResult identifyResult = IdentifyResult.fromString(status);
        final Bootstrap bootstrapObj = Bootstrap.fromJSONObject(bootstrap);
        final List<User> usersList = User.fromJsonArray(users);
        final SplashMessage messageObj = SplashMessage.fromJson(message);
        final Endpoints endpointsObj = Endpoints.fromJson(endpoints);

        return new IdentifyResponse(identifyResult, bootstrapObj, usersList, messageObj, endpointsObj);
    }

    public Bootstrap getBootstrap() {
        return bootstrap;
    }

    /**
     * Reads the configuration through the bootstrap, so a bootstrap must be present.
     */
    public ConditionFilters getConfiguration() {
        return bootstrap.getConfiguration();
    }

    public Endpoints getEndpoints() {
        return endpoints;
    }

    public IdentifyResult getResult() {
        return result;
    }

    public SplashMessage getSplashMessage() {
        return splashMessage;
    }

    public List<User> getUsers() {
        return users;
    }

    /**
     * Calls toJson on every part, so all five fields must be set. The result is serialized through
     * the instrumentation helper rather than JSONObject.toString.
     */
    public String toJson() {
        JSONObject j = new JSONObject();
        JsonUtils.safePut(j, "status", result.toString());
        JsonUtils.safePut(j, "bootstrap", bootstrap.toJson());
        JsonUtils.safePut(j, "users", User.toJson(users));
        JsonUtils.safePut(j, "message", splashMessage.toJson());
        JsonUtils.safePut(j, "endpoints", endpoints.toJson());

        return NBSJSONObjectInstrumentation.toString(j);
    }

}
