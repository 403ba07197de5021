/*
 * Holds the library's boolean switches; CLIENT_LOGGING is the only one, and it is on.
 */
package com.quatadex.android.config;

/**
 * Switches of the library itself.
 */
public enum Defaults {
    CLIENT_LOGGING(true);

    private final boolean value;

    Defaults(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }
}
