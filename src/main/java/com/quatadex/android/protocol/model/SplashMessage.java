/*
 * Holds a splash message's text and hash, mapped to and from JSON under the keys "content" and
 * "hash".
 */
package com.quatadex.android.protocol.model;

import com.quatadex.android.protocol.JsonUtils;

import org.json.JSONObject;

public class SplashMessage {
    public String message = "";
    public String hash = "";

    /**
     * Both fields start as "" and keep that value when input is null or a key is missing.
     */
    public static SplashMessage fromJson(JSONObject input) {
        SplashMessage result = new SplashMessage();
        if (null != input) {
            result.message = input.optString("content", "");
            result.hash = input.optString("hash", "");
        }
        return result;
    }

    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        JsonUtils.safePut(result, "content", message);
        JsonUtils.safePut(result, "hash", hash);
        return result;
    }
}
