/*
 * Contract for models that serialize themselves to a JSONObject.
 */
package com.quatadex.android.protocol;

import org.json.JSONObject;

public interface JsonModel {

    public final static JSONObject NULL = new JSONObject();

    JSONObject toJson();

}
