/*
 * Static readers of device state: memory from /proc/meminfo and ActivityManager, internal and
 * external storage through StatFs, connectivity and operator through ConnectivityManager and
 * TelephonyManager, battery from the sticky battery broadcast, root by looking for su, display
 * rotation, last location and recent logcat output. Each call reads afresh and nothing is cached;
 * the private helpers activeNetwork and batteryStatus are each shared by two public methods.
 */
package com.quatadex.android.util;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.quatadex.android.conditions.ManifestProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;

/**
 * Device facts sent with a feedback. Sizes are in megabytes; a value that cannot be read is ""
 * (strings) or 0.
 */
public final class TUtils {

    private static final long MB = 1024L * 1024L;

    private TUtils() {
    }

    /**
     * MemTotal of /proc/meminfo in megabytes.
     */
    public static String getTotalMemory() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
            try {
                // Only the first line is read; if it is not MemTotal the result is "". Stripping
                // every non-digit turns "MemTotal:  3884412 kB" into 3884412 kB, which divides to
                // 3793 MB.
                String line = reader.readLine();
                if (line != null && line.startsWith("MemTotal:")) {
                    long kb = Long.parseLong(line.replaceAll("\\D+", ""));
                    return String.valueOf(kb / 1024L);
                }
            } finally {
                reader.close();
            }
        } catch (Exception ignore) {
        }
        return "";
    }

    public static long getAvailMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // availMem is in bytes; integer division drops any partial megabyte.
        return memoryInfo.availMem / MB;
    }

    public static String getDiskTotalSpace() {
        return totalSpace(Environment.getDataDirectory());
    }

    public static String getDiskFreeSpace() {
        return freeSpace(Environment.getDataDirectory());
    }

    public static String getSdCardTotalSpace() {
        // "" unless external storage is mounted read-write, so a missing or read-only card gives
        // no size.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? totalSpace(Environment.getExternalStorageDirectory()) : "";
    }

    public static String getSdCardFreeSpace() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? freeSpace(Environment.getExternalStorageDirectory()) : "";
    }

    private static String totalSpace(File path) {
        StatFs stat = new StatFs(path.getPath());
        // Block count times block size in bytes, then megabytes: 1,000,000 blocks of 4096 bytes
        // give 4,096,000,000 bytes, which is 3906 MB.
        return String.valueOf(stat.getBlockCountLong() * stat.getBlockSizeLong() / MB);
    }

    private static String freeSpace(File path) {
        StatFs stat = new StatFs(path.getPath());
        // Counts only blocks available to the app, not those reserved for the system.
        return String.valueOf(stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / MB);
    }

    /**
     * 1 for Wi-Fi, 2 for a mobile network, 0 when there is no active network.
     */
    public static int getNetworkMainType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network that exists but is not connected counts as none.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Any connected type other than Wi-Fi, not only mobile, gives 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    public static String getNetWorkOperatorCode(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephonyManager == null ? null : telephonyManager.getNetworkOperator();
        return operator == null ? "" : operator;
    }

    /**
     * The mobile network subtype (TelephonyManager.NETWORK_TYPE_*), 0 when unknown.
     */
    public static int getNetWorkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Wi-Fi or no network gives 0; for other types the subtype is returned whether or not the
        // network is connected.
        return info == null || info.getType() == ConnectivityManager.TYPE_WIFI ? 0 : info.getSubtype();
    }

    private static NetworkInfo activeNetwork(Context context) {
        // Without the network-state permission both network methods report 0 instead of failing.
        if (!ManifestProvider.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            return null;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }

    /**
     * Battery level in percent of the last battery broadcast, 0 when there was none.
     */
    public static int getLastBattery(Context context) {
        Intent battery = batteryStatus(context);
        if (battery == null) {
            return 0;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        // Level is a count out of scale: level 45 with scale 50 gives 45 * 100 / 50 = 90; a scale
        // of zero or less gives 0.
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        return scale > 0 ? level * 100 / scale : 0;
    }

    public static boolean isCharging(Context context) {
        Intent battery = batteryStatus(context);
        // Any nonzero plugged value, whatever the power source, counts as charging.
        return battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }

    private static Intent batteryStatus(Context context) {
        // Registering a null receiver for this sticky broadcast only returns the last battery
        // intent; nothing stays registered, so no unregister is needed.
        return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public static boolean isRooted() {
        String[] places = {"/system/bin/su", "/system/xbin/su", "/sbin/su"};
        for (String place : places) {
            // The first of the three fixed paths that exists returns true.
            if (new File(place).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The display rotation (Surface.ROTATION_*).
     */
    public static int getShakeOrientation(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // One of four values, 0 to 3, for 0, 90, 180 and 270 degrees.
        return windowManager.getDefaultDisplay().getRotation();
    }

    /**
     * The last known location of the GPS or network provider, null without permission or fix.
     */
    public static Location getLocation(Context context) {
        if (!ManifestProvider.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                && !ManifestProvider.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // GPS is preferred; the network fix is used only when GPS has none, and either may be
            // null.
            return location != null ? location : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            // A SecurityException from the location service also gives null.
            return null;
        }
    }

    /**
     * The last lines of this process's log, "" when the log cannot be read.
     */
    public static String getSysLogInfo() {
        StringBuilder log = new StringBuilder();
        try {
            // -d dumps the buffer and exits instead of streaming, and -t 100 keeps only the last
            // 100 lines.
            Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-t", "100"});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Each line gets a newline; if reading fails midway, the lines read so far are
                    // still returned.
                    log.append(line).append('\n');
                }
            } finally {
                reader.close();
            }
        } catch (Exception ignore) {
        }
        return log.toString();
    }
}
