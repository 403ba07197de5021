/*
 * Wraps org.json put calls so callers can build objects without handling JSONException. A failed
 * put is dropped silently, and the object comes back without that key.
 */
package com.quatadex.android.protocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * JSONArray.put(Object) declares no checked exception, so this overload needs no catch.
     */
    public static JSONArray safePut(JSONArray j, Object o) {
        return j.put(o);
    }

    /**
     * JSONObject rejects NaN or infinite doubles with a JSONException, so such a value is left out
     * of the object.
     */
    public static JSONObject safePut(JSONObject j, String k, double v) {
        try {
            j = j.put(k, v);
        } catch (JSONException e) {
        }
        return j;
    }

    public static JSONObject safePut(JSONObject j, String k, int v) {
        try {
            j = j.put(k, v);
        } catch (JSONException e) {
        }
        return j;
    }

    public static JSONObject safePut(JSONObject j, String k, long v) {
        try {
            j = j.put(k, v);
        } catch (JSONException e) {
        }
        return j;
    }

    /**
     * A null value removes any existing mapping for the key instead of storing one; the JSONArray
     * and JSONObject overloads behave the same way.
     */
    public static JSONObject safePut(JSONObject j, String k, String v) {
        try {
            j = j.put(k, v);
        } catch (JSONException e) {
        }
        return j;
    }

    public static JSONObject safePut(JSONObject j, String k, JSONArray v) {
        try {
            j = j.put(k, v);
        } catch (JSONException e) {
        }
        return j;
    }

    public static JSONObject safePut(JSONObject j, String k, JSONObject v) {
        try {
            j = j.put(k, v);
        } catch (JSONException e) {
        }
        return j;
    }

    public static JSONObject safePut(JSONObject j, String k, boolean v) {
        try {
            j = j.put(k, v);
        } catch (JSONException e) {
        }
        return j;
    }

}
