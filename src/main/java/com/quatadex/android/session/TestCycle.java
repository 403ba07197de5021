/*
 * An immutable id and name pair for a test cycle, converted to and from JSON objects with the keys
 * "id" and "name". When parsing, a missing field becomes -1 or "", the values getDefault uses, so
 * a null or empty entry turns into the default cycle. Equality and hashing use both fields.
 */
package com.quatadex.android.session;

import com.quatadex.android.protocol.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A test cycle of the application, as the server lists it. The default (id -1) means none.
 */
public class TestCycle {

    private static final String ID_KEY = "id";
    private static final String NAME_KEY = "name";

    private final int id;
    private final String name;

    public TestCycle(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public static TestCycle getDefault() {
        return new TestCycle(-1, "");
    }

    /**
     * A null object gives the default cycle.
     */
    public static TestCycle fromJson(JSONObject json) {
        if (json == null) {
            return getDefault();
        }
        // For example, {"name":"Beta"} yields id -1 and name "Beta", because optInt falls back
        // when "id" is absent or not a number.
        return new TestCycle(json.optInt(ID_KEY, -1), json.optString(NAME_KEY, ""));
    }

    /**
     * A null array gives an empty list.
     */
    public static List fromJsonArray(JSONArray array) {
        List result = new ArrayList();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // optJSONObject gives null for an element that is not an object, so that element
                // becomes a default cycle. The list always has as many entries as the array.
                result.add(fromJson(array.optJSONObject(i)));
            }
        }
        return result;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        JsonUtils.safePut(json, ID_KEY, id);
        JsonUtils.safePut(json, NAME_KEY, name);
        return json;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TestCycle that = (TestCycle) o;
        // Two default cycles are equal, since both have id -1 and name "".
        return id == that.id && (name != null ? name.equals(that.name) : that.name == null);
    }

    @Override
    public int hashCode() {
        // For example, id 3 with a null name hashes to 31 * 3 + 0 = 93.
        return 31 * id + (name != null ? name.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "TestCycle{id=" + id + ", name=" + name + "}";
    }
}
