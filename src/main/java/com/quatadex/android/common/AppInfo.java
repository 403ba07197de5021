/*
 * Immutable holder for an application's name, Version and API key; getFullName joins the name and
 * the version name with a space.
 */
package com.quatadex.android.common;

import com.quatadex.android.protocol.model.Version;

public class AppInfo {

    private String name;
    private Version version;
    private String apiKey;

    public AppInfo(String name, Version version, String apiKey) {
        this.name = name;
        this.version = version;
        this.apiKey = apiKey;
    }


    public String getApiKey() {
        return apiKey;
    }

    /**
     * The version name is appended only when non-empty: name "Demo" with version name "1.2" gives
     * "Demo 1.2", and an empty version name gives "Demo". version must not be null here.
     */
    public String getFullName() {
        String fullname = name;

        if (version.getName().length() > 0) {
            fullname += " " + version.getName();
        }

        return fullname;
    }

    public String getName() {
        return name;
    }

    public Version getVersion() {
        return version;
    }
}
