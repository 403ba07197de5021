/*
 * Wraps the server's regenerate-passcode URL, which is read from and written to JSON under a
 * hyphenated key.
 */
package com.quatadex.android.protocol.model;

import com.quatadex.android.protocol.JsonUtils;

import org.json.JSONObject;

public class Endpoints {
    public String regeneratePasscodeUrl = "";

    public Endpoints(String regeneratePasscodeUrl) {
        this.regeneratePasscodeUrl = regeneratePasscodeUrl;
    }

    /**
     * A null object, or one without the key, leaves the URL as "" rather than null.
     */
    public static Endpoints fromJson(JSONObject json) {
        Endpoints result = new Endpoints("");
        if (null != json) {
            result.regeneratePasscodeUrl = json.optString("regenerate-passcode-url", "");
        }
        return result;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        JsonUtils.safePut(json, "regenerate-passcode-url", regeneratePasscodeUrl);
        return json;
    }
}
