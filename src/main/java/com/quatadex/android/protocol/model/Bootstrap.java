/*
 * Carries the server's bootstrap settings for a session: a Permission level, ConditionFilters and
 * Update info. fromJSONObject builds each part with that part's own parser, and toJson writes the
 * same three keys back.
 */
package com.quatadex.android.protocol.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Bootstrap {

    public Permission permission;
    private ConditionFilters configuration;
    private final Update update;

    public Bootstrap(Permission permission, ConditionFilters configuration, Update update) {
        this.permission = permission;
        this.configuration = configuration;
        this.update = update;
    }

    public static Bootstrap fromJSONObject(JSONObject bootstrapJson) {
        Bootstrap result;
        // A missing bootstrap object grants Permission.FULL. An object without "permissions"
        // instead yields "" from optString and so Permission.NONE.
        if (bootstrapJson == null) {
            result = Bootstrap.getDefault();
        } else {
            Permission permission = Permission.fromString(bootstrapJson.optString("permissions"));
            ConditionFilters conditionFilters = ConditionFilters.fromJSONObject(bootstrapJson.optJSONObject("configuration"));
            Update update = Update.fromJson(bootstrapJson.optJSONObject("update"));
            result = new Bootstrap(permission, conditionFilters, update);
        }
        return result;

    }

    public static Bootstrap getDefault() {
        return new Bootstrap(Permission.FULL, ConditionFilters.getDefault(), Update.getDefault());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // equals and hashCode dereference all three fields, so they rely on non-null parts;
        // fromJSONObject and getDefault always supply these.
        if (!(o instanceof Bootstrap)) return false;

        Bootstrap bootstrap = (Bootstrap) o;

        if (!configuration.equals(bootstrap.configuration)) return false;
        if (permission != bootstrap.permission) return false;
        if (!update.equals(bootstrap.update)) return false;

        return true;
    }

    public ConditionFilters getConfiguration() {
        return configuration;
    }

    public Update getUpdate() {
        return update;
    }

    @Override
    public int hashCode() {
        int result = update.hashCode();
        result = 31 * result + permission.hashCode();
        result = 31 * result + configuration.hashCode();
        return result;
    }

    /**
     * A JSONException is swallowed, so a failed put returns an object holding only the keys
     * written before it.
     */
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("permissions", permission.toString());
            result.put("configuration", configuration.toJson());
            result.put("update", update.toJson());
        } catch (JSONException e) {

        }
        return result;
    }
}
