/*
 * A numeric version paired with a display name. It converts to and from JSON with "number" and
 * "name" keys, to a Tree with the same keys, and to text. A missing object and getDefault both
 * give number 0 with an empty name.
 */
package com.quatadex.android.protocol.model;

import com.quatadex.android.common.Tree;

import org.json.JSONException;
import org.json.JSONObject;

public class Version {
    private int number;
    private String name;

    public Version(int number, String name) {
        this.number = number;
        this.name = name;
    }

    public static Version fromJSONObject(JSONObject version) {
        Version result;
        if (version == null) {
            result = new Version(0, "");
        } else {
            // optInt gives 0 and optString gives "" when a key is missing, so {"number":7} becomes
            // Version(7, "").
            int number = version.optInt("number");
            String name = version.optString("name");
            result = new Version(number, name);
        }
        return result;
    }

    public static Version getDefault() {
        return new Version(0, "");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Version)) return false;

        Version version = (Version) o;

        if (number != version.number) return false;
        // name is compared with a null check because the public constructor accepts null.
        if (name != null ? !name.equals(version.name) : version.name != null) return false;

        return true;
    }

    public String getName() {
        return name;
    }

    public int getNumber() {
        return number;
    }

    @Override
    public int hashCode() {
        int result = number;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    public JSONObject toJson() {
        JSONObject result = new JSONObject();

        try {
            result.put("number", number);
            result.put("name", name);
        } catch (JSONException e) {

        }

        return result;
    }

    @Override
    public String toString() {
        // Prints the name first, then the number in parentheses: Version(12, "1.4.0") prints
        // "1.4.0 (12)".
        return String.format("%s (%d)", name, number);
    }

    public Tree toTree() {
        Tree result = new Tree();
        result.setValue("number", number);
        result.setValue("name", name);
        return result;
    }
}
