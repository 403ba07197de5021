/*
 * Value type for a user's email, name and avatar URL, converted to and from JSON. A null object or
 * text that throws JSONException yields a user with three empty strings, and missing fields become
 * empty strings through optString. fromJsonArray and toJson map lists element by element in order,
 * and equals and hashCode both use all three fields.
 */
package com.quatadex.android.common;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.quatadex.android.protocol.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class User {
    private String email;
    private String name;
    private String avatar;

    public User(String email, String name, String avatarUrl) {
        this.email = email;
        this.name = name;
        this.avatar = avatarUrl;
    }

    public static User fromJSONObject(JSONObject jsonObject) {
        User result;

        if (jsonObject == null) {
            result = new User("", "", "");
        } else {
            String email = jsonObject.optString("email");
            String name = jsonObject.optString("name");
            String avatar = jsonObject.optString("avatar");
            result = new User(email, name, avatar);
        }

        return result;
    }

    /**
     * Each element goes through fromJSONObject, so an element that is not an object becomes an
     * empty user instead of being skipped; the list keeps the array's length and order, and a null
     * array gives an empty list.
     */
    public static List fromJsonArray(JSONArray jsonArray) {
        List users = new ArrayList();

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                User u = fromJSONObject(jsonArray.optJSONObject(i));
                users.add(u);
            }
        }

        return users;
    }

    public static User fromString(String input) {
        User result;

        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(input);
            result = fromJSONObject(json);
        } catch (JSONException jsonEx) {
            result = new User("", "", "");
        }

        return result;
    }

    /**
     * Each element is cast to User, so the list must hold only users; a null list gives an empty
     * array.
     */
    public static JSONArray toJson(List users) {
        JSONArray jsonArray = new JSONArray();

        if (users != null) {
            for (User user : (List<User>) users) {
                jsonArray.put(user.toJSONObject());
            }
        }
        return  jsonArray;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        User user = (User) o;

        // Each field is compared null-aware: two nulls match, a null and a non-null do not.
        if (avatar != null ? !avatar.equals(user.avatar) : user.avatar != null) {
            return false;
        }
        if (email != null ? !email.equals(user.email) : user.email != null) {
            return false;
        }
        if (name != null ? !name.equals(user.name) : user.name != null) {
            return false;
        }

        return true;
    }

    public String getAvatarUrl() {
        return avatar;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields equals compares, with multiplier 31, so equal users share a
        // hash code.
        int result = email != null ? email.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (avatar != null ? avatar.hashCode() : 0);

        return result;
    }

    /**
     * Writes the keys email, name and avatar, the same keys fromJSONObject reads.
     */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();

        JsonUtils.safePut(json, "email", this.email);
        JsonUtils.safePut(json, "name", this.name);
        JsonUtils.safePut(json, "avatar", this.avatar);

        return json;
    }

    @Override
    public String toString() {
        return "User{" +
                "email='" + email + '\'' +
                ", name='" + name + '\'' +
                ", avatar='" + avatar + '\'' +
                '}';
    }
}
