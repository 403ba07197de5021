// Stand-in for the APM agent's instrumentation package (no registry serves it): plain JSONObject work.
package com.networkbench.agent.impl.instrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class NBSJSONObjectInstrumentation {

    public static String toString(JSONObject jsonObject) {
        return jsonObject.toString();
    }

    public static JSONObject init(String json) throws JSONException {
        return new JSONObject(json);
    }
}
