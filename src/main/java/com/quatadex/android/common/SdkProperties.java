/*
 * Reads the library's variant, display name and version from string resources, and turns the
 * version string into an integer by removing dots and pre-release suffixes.
 */
package com.quatadex.android.common;

import android.content.Context;

import com.quatadex.android.R;

public class SdkProperties {

    public static String getVariant(Context context) {
        return context.getString(R.string.quatadex_default_variant);
    }

    public static String getVersionName(Context context) {
        String versionName = context.getString(R.string.quatadex_library_version);

        return getVersionName(context, versionName);
    }

    private static String getVersionName(Context context, String number) {
        // The version string is passed as a format argument into the quatadex_library_name
        // resource.
        return context.getString(R.string.quatadex_library_name, number);
    }

    public static int getVersionNumber(Context context) {
        String strVersion = context.getString(R.string.quatadex_library_version);
        return parseVersion(strVersion);
    }

    /**
     * For example "1.2.3-SNAPSHOT" becomes "123" and then 123, as does "1.2.3-RC"; any other
     * leftover non-digit makes parseInt throw NumberFormatException.
     */
    private static int parseVersion(String strVersion) {
        String webBackendFormat = strVersion
                .replace(".", "")
                .replace("-SNAPSHOT", "")
                .replace("-RC", "");
        return Integer.parseInt(webBackendFormat);
    }
}
