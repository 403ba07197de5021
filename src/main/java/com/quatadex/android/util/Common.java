/*
 * Static helpers: building app metadata from the package manager plus the configured API key, a
 * seconds-based clock, first-non-null selection, and a latch wait that interrupts cannot end.
 */
package com.quatadex.android.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.quatadex.android.MyApplication;
import com.quatadex.android.common.AppInfo;
import com.quatadex.android.protocol.model.Version;

import java.util.concurrent.CountDownLatch;

public final class Common {
    public static AppInfo getAppInfo(Context c) {
        String appLabel = "N/A";
        // These fallback values are kept if the package lookup below fails.
        Version appVersion = new Version(0, "N/A");

        // Determine application label and version
        try {
            PackageManager pm = c.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(c.getPackageName(), 0);
            PackageInfo pi = pm.getPackageInfo(c.getPackageName(), 0);

            appVersion = new Version(pi.versionCode, pi.versionName);
            appLabel = (String)pm.getApplicationLabel(ai);
        } catch (PackageManager.NameNotFoundException ex) {
        }

        // MyApplication.mConfiguration is dereferenced here even when the lookup failed.
        return new AppInfo(appLabel, appVersion, MyApplication.mConfiguration.apiKey);
    }

    public static double getCurrentTimestamp() {
        long ms = System.currentTimeMillis();
        // Divides by 1000.0 to keep the fraction, e.g. 1500 ms gives 1.5 seconds.
        return ms / 1000.0;
    }

    /**
     * Returns the first non-null argument, e.g. pick(null, "a", "b") gives "a"; with no arguments
     * or only nulls it returns null.
     */
    public static Object pick(Object... parameters) {
        for (int i = 0; i < parameters.length; i++) {
            if (parameters[i] != null) {
                return parameters[i];
            }
        }

        return null;
    }

    public static void waitOnLatch(CountDownLatch latch) {
        if (latch == null) {
            throw new IllegalArgumentException("Countdown latch must not be null");
        }

        // An interrupt is swallowed and await is retried, so the method returns only once the
        // latch reaches zero.
        while (true) {
            try {
                latch.await();
                
                return;

            } catch (InterruptedException ex) {
                ;
            }
        }
    }
}
