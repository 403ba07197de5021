/*
 * Holds the settings the SDK needs to reach its server, such as the API key, device id, mode,
 * server URL and default user, filled in by the constructors or the nested Builder. Once the
 * fields are set, an ApplicationKey is picked from apiKey; it answers isValid() and, through
 * apply(), may rewrite serverURL, betaEnabled and mode. The class also keeps two buffers guarded
 * by the instance lock: a step trace of activity starts, finishes and touches, and user key/value
 * data. Each getter hands back what has been gathered and resets its buffer.
 */
package com.quatadex.android.config;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.quatadex.android.QuataDex;
import com.quatadex.android.config.key.ApplicationKey;
import com.quatadex.android.log.LibLog;
import com.quatadex.android.protocol.JsonUtils;
import com.quatadex.android.util.monitor.ActivityTouchEventMonitor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds QuataDex configuration used for communication with remote server
 */
@NBSInstrumented
public class Configuration {
    private static final String TAG=Configuration.class.getSimpleName();
    public boolean withUTest = true;
    public String apiKey = "BAD_API_KEY";
    public String deviceID = "";
    public QuataDex.Mode mode = QuataDex.Mode.QA;
    public boolean reportOnShakeEnabled = true;
    public String defaultUser = null;
    /**
     * The default server URL; ApplicationKeyV1 takes an unchanged value here to mean no custom
     * server was set.
     */
    public String serverURL = QuataDexConfig.SDK_URL;
    /**
     * Set to true only by ApplicationKeyV1.apply() for a key with the BETA profile.
     */
    public boolean betaEnabled = false;
    public JSONObject userData = null;
    /**
     * Stays null until the first step is recorded.
     */
    public JSONArray stepTrace = null;
    // create an option to allow user close the sdk function
    public boolean closeOption=false;
    public ApplicationKey applicationKey;

    /**
     * The key is picked from the default apiKey, and apply() is not called here or in the
     * single-argument constructor.
     */
    public Configuration() {
        applicationKey = ApplicationKey.newInstance(this);
    }

    public Configuration(String apiKey) {
        this.apiKey = apiKey;
        applicationKey = ApplicationKey.newInstance(this);
    }

    /**
     * The only constructor that calls apply(), so a beta key can overwrite the serverURL and mode
     * passed in.
     */
    public Configuration(boolean withUTest, String apiKey, QuataDex.Mode mode,
                         boolean reportOnShakeEnabled, String defaultUser, String serverURL, String deviceID) {
        this.withUTest = withUTest;
        this.apiKey = apiKey;
        this.deviceID = deviceID;
        this.mode = mode;
        this.reportOnShakeEnabled = reportOnShakeEnabled;
        this.defaultUser = defaultUser;
        this.serverURL = serverURL;
        applicationKey = ApplicationKey.newInstance(this);
        applicationKey.apply();
    }

    /**
     * Builder for QuataDex configuration.
     * Each builder method sets configuration's property and returns interface.
     */
    public static class Builder implements IBuilder {

        Configuration conf;
        Context context;

        /**
         * The context is needed only to resolve the resource id given to withAPIKey(int).
         */
        public Builder(Context context) {
            this.context = context;
            conf = new Configuration();
        }

        @Override
        public IBuilder withUTestEnabled(boolean enabled) {
            conf.withUTest = enabled;
            return this;
        }

        @Override
        public IBuilder withAPIKey(int apiKey) {
            // The int is a string resource id, not the key itself.
            conf.apiKey = context.getString(apiKey);
            return this;
        }

        @Override
        public IBuilder withAPIKey(String apiKey) {
            conf.apiKey = apiKey;
            return this;
        }

        @Override
        public IBuilder withDeviceID(String deviceID) {
            conf.deviceID = deviceID;
            return this;
        }

        @Override
        public IBuilder withMode(QuataDex.Mode mode) {
            conf.mode = mode;
            return this;
        }

        @Override
        public IBuilder withReportOnShakeEnabled(boolean enabled) {
            conf.reportOnShakeEnabled = enabled;
            return this;
        }

        @Override
        public IBuilder withDefaultUser(String defaultUser) {
            conf.defaultUser = defaultUser;
            return this;
        }

        @Override
        public IBuilder withServerURL(String url) {
            conf.serverURL = url;
            return this;
        }

        @Override
        public IBuilder withCloseOption(boolean enabled){
            conf.closeOption=enabled;
            return this;
        }

        @Override
        public Configuration build() {
            // The key is picked again because the one made in the Configuration constructor saw
            // only the default apiKey. apply() runs after it, so a V1 key with profile 2 (BETA)
            // and server type 0 (SAAS) overwrites serverURL and sets mode to QA, even if
            // withServerURL or withMode were called.
            conf.applicationKey = ApplicationKey.newInstance(conf);
            conf.applicationKey.apply();
            return conf;
        }
    }

    /**
     * Gets default user field content
     *
     * @return default user
     */
    public String getDefaultUser() {
        return defaultUser;
    }

    /**
     * Checks if configuration is valid
     *
     * @return true if valid
     */
    public boolean isValid() {
        // Empty always returns false; V1 and Standard read the current apiKey each time they are
        // asked.
        return applicationKey.isValid();
    }

    /**
     * Records that an activity was started or finished.
     *
     * @param activity activity to record
     * @param state true if started, false if finished
     */
    public void addActivityTrace(Activity activity, boolean state) {
        // A null activity is ignored. Otherwise the entry reads like "com.app.MainActivity was
        // started".
        if (activity != null) {
            String stateStr = state ? " was started" : " was finished";
            this.addStepTrace(activity.getClass().getName() + stateStr);
        }
    }

    public void addEventTrace(Activity activity, MotionEvent evt) {
        if (activity != null) {
            // If the monitor finds no view for the event, nothing is recorded.
            View view = ActivityTouchEventMonitor.getInstance().getTouchView(activity, evt);
            if (view != null) {
                String resourceName = "";
                try {
                    // Only positive ids are looked up by name; a view with no id (-1) is recorded
                    // as "resourceID=-1".
                    if (view.getId() > 0) {
                        resourceName = activity.getResources().getResourceEntryName(view.getId());
                    } else {
                        resourceName = String.format("resourceID=%d", view.getId());
                    }
                } catch (Exception e) {
                    // Reached when the name lookup throws, for example for an id that is not in
                    // the app's resources; the numeric form is used instead.
                    try {
                        resourceName = String.format("resourceID=%d", view.getId());
                    } catch (Exception e1) {
                        LibLog.d(TAG, "get view resource failed: " + e.toString());
                    }
                }
                this.addStepTrace("In activity " + activity.getClass().getName() + " View(" + resourceName + ") of type "
                        + view.getClass().getName() + " received a click event");
            }
        }
    }


    /**
     * Synchronized together with getStepTrace so that adding an entry and draining the trace
     * cannot interleave. Empty or null messages are dropped.
     */
    private synchronized void addStepTrace(String message) {
        if (!TextUtils.isEmpty(message)) {
            if (this.stepTrace == null) {
                this.stepTrace = new JSONArray();
            }
            // Once the trace holds 100 entries, the oldest is dropped before each add, so the size
            // stays at 100.
            if (this.stepTrace.length() >= 100) {
                this.stepTrace.remove(0);
            }
            // Each entry is this timestamp, a tab and then the message.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss.SSS", Locale.getDefault());
            String dateStr = format.format(new Date());
            JsonUtils.safePut(this.stepTrace, dateStr + "\t" + message);
        }
    }

    /**
     * Swaps in a new empty array and returns the old one. A call made before any step was ever
     * recorded returns null; later calls with nothing new return an empty array.
     */
    public synchronized JSONArray getStepTrace() {
        JSONArray trace = this.stepTrace;
        this.stepTrace = new JSONArray();
        return trace;
    }

    /**
     * The object is created on the first call.
     */
    public synchronized void setUserData(String key, String value) {
        if (this.userData == null) {
            this.userData = new JSONObject();
        }
        JsonUtils.safePut(this.userData, key, value);
    }

    /**
     * Returns "" if no data was ever set. Otherwise it serializes the current object and resets
     * it, so a second call with nothing new returns an empty object's text.
     */
    public synchronized String getUserData() {
        String ret = "";
        if (this.userData != null) {
            ret = NBSJSONObjectInstrumentation.toString(userData);
            this.userData = new JSONObject();
        }
        return ret;
    }

}
