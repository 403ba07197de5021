/*
 * Maps a file name to a MIME type by its extension, comparing case-insensitively against each
 * constant's extension set and falling back to UNKNOWN.
 */
package com.quatadex.android.util;

import android.text.TextUtils;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public enum MimeMap {
    PNG("image/png", "png"),
    JPEG("image/jpeg", "jpeg", "jpg"),
    GIF("image/gif", "gif"),
    /**
     * Has no extensions, so the search loop never matches it and it is only returned as the
     * fallback.
     */
    UNKNOWN("application/octet-stream");

    Set extensions = new HashSet();
    String mimeType;


    MimeMap(String mimeType, String... extensions) {
        this.mimeType = mimeType;

        Collections.addAll(this.extensions, extensions);
    }


    public static MimeMap get(File file) {
        if (file == null) {
            return UNKNOWN;
        }

        return MimeMap.get(file.getName());
    }


    /**
     * Example: "photo.JPG" yields ".JPG", then "JPG", which matches "jpg" ignoring case and gives
     * JPEG; a null or empty name or one with no dot gives UNKNOWN.
     */
    public static MimeMap get(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return UNKNOWN;
        }

        String ext = Files.getExtension(fileName);
        if (TextUtils.isEmpty(ext)) {
            return UNKNOWN;
        }

        // Remove leading dot
        ext = ext.replace(".", "");

        // values() follows declaration order, so the first constant listing an extension wins.
        for (MimeMap e : MimeMap.values()) {
            if (e.matchesExtension(ext)) {
                return e;
            }
        }

        return UNKNOWN;
    }


    private boolean matchesExtension(String ext) {
        for (Object e : extensions) {
            if (((String)e).compareToIgnoreCase(ext) == 0) {
                return true;
            }
        }

        return false;
    }
}
