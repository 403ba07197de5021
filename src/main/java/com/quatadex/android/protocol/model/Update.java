/*
 * Describes an available update: its Version, a link and a changelog, parsed from and written to
 * JSON under fixed keys. An Update counts as a real update only when its link is non-empty.
 * getDefault, and any JSON without a link, therefore describe no update.
 */
package com.quatadex.android.protocol.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Update {
    private static final String VERSION_KEY = "current_version";
    private static final String LINK_KEY = "link";
    private static final String CHANGELOG_KEY = "changelog";
    public Version version;
    public String link;
    public String changelog;

    public Update(Version version, String link, String changelog) {
        this.version = version;
        this.link = link;
        this.changelog = changelog;
    }

    public static Update fromJson(JSONObject updateJson) {
        Update result;
        // An object that is present but missing keys still yields "" for link and changelog
        // through optString. A missing version gives number 0 with an empty name.
        if (updateJson == null) {
            result = Update.getDefault();
        } else {
            Version version = Version.fromJSONObject(updateJson.optJSONObject(VERSION_KEY));
            String link = updateJson.optString(LINK_KEY);
            String changelog = updateJson.optString(CHANGELOG_KEY);

            result = new Update(version, link, changelog);
        }
        return result;
    }

    public static Update getDefault() {
        return new Update(Version.getDefault(), "", "");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Update)) return false;

        Update update = (Update) o;

        // Compares the fields directly, relying on the non-null values that fromJson and
        // getDefault supply.
        if (!changelog.equals(update.changelog)) return false;
        if (!link.equals(update.link)) return false;
        if (!version.equals(update.version)) return false;

        return true;
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so either one means there is no update.
     */
    public boolean hasUpdate() {
        return !TextUtils.isEmpty(link);
    }

    @Override
    public int hashCode() {
        int result = version.hashCode();
        result = 31 * result + link.hashCode();
        result = 31 * result + changelog.hashCode();
        return result;
    }

    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put(LINK_KEY, link);
            result.put(CHANGELOG_KEY, changelog);
            result.put(VERSION_KEY, version.toJson());
        } catch (JSONException e) {

        }
        return result;
    }
}
