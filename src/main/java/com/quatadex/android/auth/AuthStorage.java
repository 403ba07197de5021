/*
 * Keeps one username and password pair in a private SharedPreferences file named by STORAGE_NAME
 * and hands it out through a lazily created singleton. setAuth writes both keys in one commit,
 * clean removes them, and the getters read them back, giving an empty string when a key is absent.
 */
package com.quatadex.android.auth;

import android.content.Context;
import android.content.SharedPreferences;

public class AuthStorage {

    static final String STORAGE_NAME = "auth_storage";
    static final String USERNAME = "username";
    static final String PASSWORD = "password";

    private static AuthStorage mInstance;
    private final SharedPreferences storagePrefs;


    /**
     * The first call's context builds the single instance; later calls return that instance and
     * ignore the context they pass.
     */
    public static AuthStorage getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AuthStorage(context);
        }

        return mInstance;
    }

    private AuthStorage(Context context) {
        storagePrefs = context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
    }

    public void clean() {
        SharedPreferences.Editor editor = storagePrefs.edit();

        editor.remove(USERNAME);
        editor.remove(PASSWORD);

        editor.commit();
    }


    public String getPassword() {
        return storagePrefs.getString(PASSWORD, "");
    }

    public String getUsername() {
        return storagePrefs.getString(USERNAME, "");
    }

    /**
     * A null or empty username leaves storage untouched. Otherwise the username is written, and a
     * null or empty password removes any stored password, so the new username is never paired with
     * a password from an earlier call.
     */
    public void setAuth(CharSequence username, CharSequence password) {
        if (username == null || username.length() == 0) {
            return;
        }

        SharedPreferences.Editor editor = storagePrefs.edit();

        editor.putString(USERNAME, username.toString());
        if (password != null && password.length() > 0) {
            editor.putString(PASSWORD, password.toString());
        } else {
            editor.remove(PASSWORD);
        }

        editor.commit();
    }
}
