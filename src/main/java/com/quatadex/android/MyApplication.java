/*
 * Builds the library's shared state when the process starts: it reads each setting, builds the
 * Configuration, installs the crash handler, picks the client for the mode, registers the shake
 * listener if enabled, and schedules login. The results stay in static fields that other code
 * reads, such as the report screens calling MyApplication.mClient.getActiveSession(). The steps in
 * start run in a fixed order, because the login needs both the client and the app version gathered
 * before it.
 */
package com.quatadex.android;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.quatadex.android.common.AppInfo;
import com.quatadex.android.config.Configuration;
import com.quatadex.android.config.QuataDexConfig;
import com.quatadex.android.device.DeviceUtils;
import com.quatadex.android.exception.QuataDexUncaughtExceptionHandler;
import com.quatadex.android.logic.AbstractClient;
import com.quatadex.android.logic.MarketClient;
import com.quatadex.android.logic.QaClient;
import com.quatadex.android.util.Common;
import com.quatadex.android.util.DeviceShakenListener;
import com.quatadex.android.util.ShakeDetector;

/**
 * The app's Application: builds the configuration from the app's settings and starts the client.
 * A setting is the manifest's meta-data of that name; a JVM system property of the same name
 * takes its place, so a run can point the server at this machine.
 */
public class MyApplication extends Application {

    public static final String SETTING_API_KEY = "com.quatadex.android.API_KEY";
    public static final String SETTING_SERVER_URL = "com.quatadex.android.SERVER_URL";
    public static final String SETTING_MODE = "com.quatadex.android.MODE";
    public static final String SETTING_UTEST_ENABLED = "com.quatadex.android.UTEST_ENABLED";
    public static final String SETTING_CLOSE_OPTION = "com.quatadex.android.CLOSE_OPTION";
    public static final String SETTING_REPORT_ON_SHAKE = "com.quatadex.android.REPORT_ON_SHAKE";
    public static final String SETTING_DEFAULT_USER = "com.quatadex.android.DEFAULT_USER";

    /**
     * These are set by start and stay null until it has run, so a reader must not touch them
     * earlier.
     */
    public static AbstractClient mClient;
    public static Configuration mConfiguration;
    public static AppInfo appInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        start(this);
    }

    static void start(Context context) {
        // An unknown MODE text makes Mode.valueOf throw, so start fails. A boolean setting is true
        // only for the text "true", in any case, so any other text gives false.
        mConfiguration = new Configuration.Builder(context)
                .withAPIKey(setting(context, SETTING_API_KEY, ""))
                .withServerURL(setting(context, SETTING_SERVER_URL, QuataDexConfig.SDK_URL))
                .withMode(QuataDex.Mode.valueOf(setting(context, SETTING_MODE, QuataDex.Mode.QA.name())))
                .withDeviceID(DeviceUtils.getDeviceId(context))
                .withUTestEnabled(Boolean.parseBoolean(setting(context, SETTING_UTEST_ENABLED, "true")))
                .withCloseOption(Boolean.parseBoolean(setting(context, SETTING_CLOSE_OPTION, "false")))
                .withReportOnShakeEnabled(Boolean.parseBoolean(setting(context, SETTING_REPORT_ON_SHAKE, "true")))
                .withDefaultUser(setting(context, SETTING_DEFAULT_USER, null))
                .build();
        appInfo = Common.getAppInfo(context);
        // This replaces the process-wide default handler for uncaught exceptions on every thread.
        Thread.setDefaultUncaughtExceptionHandler(new QuataDexUncaughtExceptionHandler());
        // QA mode takes the shared instance from QaClient.getInstance, while any other mode builds
        // a new MarketClient on each start.
        if (mConfiguration.mode == QuataDex.Mode.QA) {
            mClient = QaClient.getInstance(context);
        } else {
            mClient = new MarketClient(context);
        }
        // ShakeDetector's instance holds the listener, so this runs on each start while the
        // setting is enabled.
        if (mConfiguration.reportOnShakeEnabled) {
            ShakeDetector.getInstance(context).addListener(new DeviceShakenListener(context));
        }
        // This runs last because it needs the API key from the configuration and the version from
        // appInfo.
        mClient.scheduleLogin(mConfiguration.apiKey, appInfo.getVersion());
    }

    /**
     * The lookup tries the system property, then the meta-data entry, then the fallback. For
     * example, CLOSE_OPTION with neither set returns "false".
     */
    private static String setting(Context context, String name, String fallback) {
        String value = System.getProperty(name);
        if (value == null) {
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle metaData = info.metaData;
                // A "true" or "false" value is kept by aapt as a boolean, read here as its text.
                Object metaValue = metaData == null ? null : metaData.get(name);
                value = metaValue == null ? null : String.valueOf(metaValue);
            } catch (PackageManager.NameNotFoundException e) {
                // A package that cannot be found counts the same as an absent entry.
                value = null;
            }
        }
        // Only null falls back. A value that was found is returned unchanged, even an empty one.
        return value == null ? fallback : value;
    }
}
