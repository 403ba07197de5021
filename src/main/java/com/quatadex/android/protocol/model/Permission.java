/*
 * Permission levels that fromString parses case-insensitively; null or unknown text, including "",
 * yields NONE, while "dont_log" gives DONT_LOG.
 */
package com.quatadex.android.protocol.model;

public enum Permission {
    FULL,
    DONT_LOG,
    NONE;

    public static Permission fromString(String line) {
        if (line != null) {
            for (Permission permission : Permission.values()) {
                if (line.equalsIgnoreCase(permission.name())) {
                    return permission;
                }
            }
        }
        return NONE;
    }
}
