/*
 * Holds the logging and condition-collection settings sent in the bootstrap: whether to log on
 * emulators, a minimum log level, and the set of condition categories to gather. fromJSONObject
 * parses them and falls back to getDefault only when the whole object is absent. toJson writes
 * them in the same shape, so a parsed object round-trips. The nested Filter enum ties each
 * category to its JSON key.
 */
package com.quatadex.android.protocol.model;

import com.quatadex.android.util.Protocol;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ConditionFilters {

    public static final String TAG = ConditionFilters.class.getSimpleName();

    /**
     * Used both when "log_emulator" is missing and in getDefault.
     */
    private static final boolean DEFAULT_LOG_EMULATOR = true;

    boolean logEmulator;
    Protocol.MC.LogLevel logLevel;
    /**
     * Raw set of Filter values; toJson casts it to Set<Filter>, so only Filter entries may be
     * stored in it.
     */
    Set conditionFilter;

    public ConditionFilters(boolean logEmulator, Protocol.MC.LogLevel logLevel, Set conditionFilter) {
        this.logEmulator = logEmulator;
        this.logLevel = logLevel;
        this.conditionFilter = conditionFilter;
    }

    public static ConditionFilters fromJSONObject(JSONObject configuration) {
        ConditionFilters result;
        if (configuration == null) {
            result = getDefault();
        } else {
            boolean logEmulator = configuration.optBoolean("log_emulator", DEFAULT_LOG_EMULATOR);
            // When the key is missing, null is passed to LogLevel.fromString.
            Protocol.MC.LogLevel logLevel = Protocol.MC.LogLevel.fromString(configuration.optString("logging_level", null));
            Set conditionFilters = parseFilters(configuration.optJSONObject("condition_filter"));

            result = new ConditionFilters(logEmulator, logLevel, conditionFilters);
        }
        return result;

    }

    /**
     * By default, screen, location and network conditions are collected at INFO level, and
     * LinkedHashSet keeps that insertion order.
     */
    public static ConditionFilters getDefault() {
        Set<Filter> conditionFilters = new LinkedHashSet<Filter>();
        conditionFilters.add(Filter.SCREEN);
        conditionFilters.add(Filter.LOCATION);
        conditionFilters.add(Filter.NETWORK);
        return new ConditionFilters(DEFAULT_LOG_EMULATOR, Protocol.MC.LogLevel.INFO, conditionFilters);
    }

    /**
     * Compares enum positions: the result is true when comparedLevel, after parsing, sits at or
     * before referentialLevel in LogLevel's declaration order.
     */
    public static boolean isLevelAtLeast(String comparedLevel, Protocol.MC.LogLevel referentialLevel) {
        return Protocol.MC.LogLevel.fromString(comparedLevel).compareTo(referentialLevel) <= 0;
    }

    /**
     * Walks Filter.values(), so the set follows enum order rather than JSON order:
     * {"networking":true,"screen":true,"power":false} gives [SCREEN, NETWORK]. Keys that are
     * absent or false are skipped. A null object gives an empty set, unlike getDefault's three
     * filters.
     */
    static Set parseFilters(JSONObject filterObject) {
        Set<Filter> result = new LinkedHashSet<Filter>();
        if (filterObject != null) {
            for (Filter filter : Filter.values()) {
                if (filterObject.optBoolean(filter.getKey(), false)) {
                    result.add(filter);
                }
            }
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ConditionFilters)) return false;

        ConditionFilters that = (ConditionFilters) o;

        if (logEmulator != that.logEmulator) return false;
        if (conditionFilter != null ? !conditionFilter.equals(that.conditionFilter) : that.conditionFilter != null)
            return false;
        if (logLevel != null ? !logLevel.equals(that.logLevel) : that.logLevel != null)
            return false;

        return true;
    }

    public Set getConditionFilter() {
        return conditionFilter;
    }

    public Protocol.MC.LogLevel getMinLogLevel() {
        return logLevel;
    }

    @Override
    public int hashCode() {
        int result = (logEmulator ? 1 : 0);
        result = 31 * result + (logLevel != null ? logLevel.hashCode() : 0);
        result = 31 * result + (conditionFilter != null ? conditionFilter.hashCode() : 0);
        return result;
    }

    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("log_emulator", logEmulator);
            result.put("logging_level", logLevel.level);
            JSONObject conditionFilters = new JSONObject();
            // Only enabled filters are written, each as true, which is exactly what parseFilters
            // reads back.
            for (Filter filter : (Set<Filter>) conditionFilter) {
                conditionFilters.put(filter.getKey(), true);
            }
            result.put("condition_filter", conditionFilters);

        } catch (JSONException e) {

        }
        return result;
    }

    public enum Filter {
        SCREEN("screen"),
        POWER("power"),
        LOCATION("location"),
        /**
         * The enum name and the JSON key differ here: NETWORK is stored under "networking".
         */
        NETWORK("networking"),
        TELEPHONY("telephony"),
        SYSTEM("system"),
        CUSTOM("custom");

        private String jsonKey;

        Filter(String jsonKey) {
            this.jsonKey = jsonKey;
        }

        public String getKey() {
            return jsonKey;
        }
    }

}
