/*
 * Builds a power description from a battery-changed intent. Charging state and plug type go
 * straight into the power object, while level, health, technology, temperature and voltage go into
 * a nested battery object. acquire replaces both objects, fills them, and nests battery only when
 * something was written, so toJson returns only the fields whose readings changed since earlier
 * acquires. Each field is compared with a remembered last value; temperature and voltage use a
 * relative threshold instead of exact equality. The intent comes from setBatteryIntent or, if none
 * was set, is read once from the sticky broadcast.
 */
package com.quatadex.android.conditions.power;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.text.TextUtils;

import com.quatadex.android.conditions.ConditionModel;
import com.quatadex.android.protocol.JsonUtils;

import org.json.JSONObject;

/**
 * A description of power on the device.
 */
public class PowerCondition implements ConditionModel {

    /**
     * The specifics of the battery are read from the sticky intent obtained
     * by registering with an IntentFilter.
     */
    private Intent batteryIntent = null;

    //The battery change fields
    int lastPercentage = -1;//The last batteryPercentage
    /**
     * The -1 start values mean nothing has been read yet, so the first reading present in the
     * intent differs and is reported.
     */
    private int lastStatus = -1;//Battery status: BATTERY_STATUS_UNKNOWN, charging,...
    private int lastPlugged = -1;///Battery connected to external power ?
    private int lastHealth = -1;//Battery health
    String lastTechnology = "";
    private int lastTemperature = -1;
    private int lastVoltage  = -1;

    Context context;
    JSONObject powerJson;
    JSONObject batteryJson;

    public PowerCondition(Context context) {
        this.context = context;
        powerJson = new JSONObject();
        batteryJson = new JSONObject();
    }

    //Populates the power and battery fields from the battery intent
    private void fetchBatteryInfo() {
        // Without an intent nothing is fetched, and acquire leaves both objects empty.
        if (batteryIntent != null) {
            fetchCharging();
            fetchPlugged();
            fetchLevel();
            fetchHealth();
            fetchTechnology();
            fetchTemperature();
            fetchVoltage();
        }
    }

    private void fetchCharging() {
        // The extra defaults to lastStatus, so an intent without it looks unchanged and no "state"
        // is written; the other int fields follow the same pattern.
        int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, lastStatus);
        if (lastStatus != status) {
            String statusStr;
            switch (status) {
                case BatteryManager.BATTERY_STATUS_CHARGING: {
                    statusStr = "charging";
                    break;
                }
                case BatteryManager.BATTERY_STATUS_FULL: {
                    statusStr = "charged";
                    break;
                }
                case BatteryManager.BATTERY_STATUS_NOT_CHARGING: {
                    statusStr = "not charging";
                    break;
                }
                case BatteryManager.BATTERY_STATUS_DISCHARGING: {
                    // Discharging is reported as running on "battery".
                    statusStr = "battery";
                    break;
                }
                default: {
                    statusStr = "unknown";
                }
            }
            JsonUtils.safePut(powerJson, "state", statusStr);
            lastStatus = status;
        }
    }

    private void fetchHealth() {
        int health = batteryIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, lastHealth);
        if (lastHealth != health) {
            String healthStr;
            switch (health) {
                case BatteryManager.BATTERY_HEALTH_DEAD: {
                    healthStr = "dead";
                    break;
                }
                case BatteryManager.BATTERY_HEALTH_GOOD: {
                    healthStr = "good";
                    break;
                }
                case BatteryManager.BATTERY_HEALTH_OVERHEAT: {
                    healthStr = "overheat";
                    break;
                }
                case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE : {
                    healthStr = "over voltage";
                    break;
                }
                case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE: {
                    healthStr = "unspecified failure";
                    break;
                }
                case BatteryManager.BATTERY_HEALTH_COLD: {
                    healthStr = "cold";
                    break;
                }
                default: {
                    healthStr = "unknown";
                }
            }
            JsonUtils.safePut(batteryJson, "health", healthStr);
            lastHealth = health;
        }
    }

    private void fetchLevel() {
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Level is scaled to a truncated percentage: 50 of scale 200 gives 25, and 1 of scale 3
        // gives 33. With no positive scale, the raw level is kept, -1 if the extra is missing.
        if (scale > 0) {
            level = (int) (((float) level / (float) scale) * 100.0f);
        }
        if (lastPercentage != level) {
            JsonUtils.safePut(batteryJson, "level", level);
        }
        // lastPercentage is updated even when unchanged, unlike the status and health fields,
        // which update only inside their change branch.
        lastPercentage = level;
    }

    private void fetchPlugged() {
        int plugged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, lastPlugged);
        if (lastPlugged != plugged) {
            // Plug values other than AC, USB or wireless, such as 0 when unplugged, leave
            // pluggedStr null, so no "plug" key is written; lastPlugged still records the value.
            String pluggedStr = null;
            switch (plugged) {
                case BatteryManager.BATTERY_PLUGGED_AC: {
                    pluggedStr = "ac";
                    break;
                }
                case BatteryManager.BATTERY_PLUGGED_USB: {
                    pluggedStr = "usb";
                    break;
                }
                case BatteryManager.BATTERY_PLUGGED_WIRELESS: {
                    pluggedStr = "wireless";
                    break;
                }
            }
            if (!TextUtils.isEmpty(pluggedStr)) {
                JsonUtils.safePut(powerJson, "plug", pluggedStr);
            }
        }
        lastPlugged = plugged;
    }

    private void fetchTechnology() {
        String technology = batteryIntent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
        // A null or empty technology extra leaves both the JSON and lastTechnology untouched.
        if (!TextUtils.isEmpty(technology)) {
            if (!lastTechnology.equals(technology)) {
                JsonUtils.safePut(batteryJson, "technology", technology);
            }
            lastTechnology = technology;
        }
    }

    private void fetchTemperature() {
        int temperature = batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, lastTemperature);
        // Temperature is reported only when it moves more than 5 percent from the last reported
        // value. For example, last 300 and new 314 gives about 0.047, which is not reported, while
        // 316 gives about 0.053, which is. lastTemperature moves only on a report, so slow drift
        // is measured against the last reported value.
        if (isDifferent(temperature, lastTemperature, .05f)) {
            JsonUtils.safePut(batteryJson, "temperature", temperature);
            lastTemperature = temperature;
        }
    }

    private void fetchVoltage() {
        int voltage = batteryIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, lastVoltage);
        // Voltage uses a 2.3 percent threshold: last 4000 and new 4100 gives 0.025, which is
        // reported, while 4090 gives 0.0225, which is not.
        if (isDifferent(voltage, lastVoltage, .023f)) {
            JsonUtils.safePut(batteryJson, "voltage", voltage);
            lastVoltage = voltage;
        }
    }

    /**
     * Compares two int values and returns whether their ratio
     * deviates from 1 by more than the specified fraction.
     *
     * @param i0      first int
     * @param i1      second int
     * @param percent difference threshold as a fraction
     * @return true if the values differ by more than the threshold, or if they differ and
     * one is not set or the second one is zero
     */
    private boolean isDifferent(final int i0, final int i1, float percent) {
        // Equal values are never different, including two unset -1 values. The -1 and zero checks
        // come before the division, so a zero divisor is never divided by.
        if (i0 == i1) {
            return false;
        } else if ((i0 == -1) || (i1 == -1) || (i1 == 0)) {
            //always different if one value is not set or the second one is zero
            return true;
        }

        //exceeds the percent threshold?
        return (Math.abs(((float) i0 / (float) i1) - 1.0f) > percent);
    }

    @Override
    public void acquire(Context context) {
        // Passing a null receiver returns the last sticky battery broadcast without registering
        // anything. It uses the constructor's context, not the parameter. Later acquires reuse
        // this same intent until setBatteryIntent replaces it.
        if (batteryIntent == null) {
            batteryIntent = this.context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }

        // Fresh objects on each call mean toJson holds only what this acquire found changed, while
        // the last-value fields persist across calls.
        powerJson = new JSONObject();
        batteryJson = new JSONObject();

        fetchBatteryInfo();

        if (batteryJson.length() > 0) {
            JsonUtils.safePut(powerJson, "battery", batteryJson);
        }
    }

    /**
     * Lets a receiver hand in the broadcast it just got, so the next acquire reads current values
     * rather than the first sticky intent.
     */
    public void setBatteryIntent(Intent batteryIntent) {
        this.batteryIntent = batteryIntent;
    }

    @Override
    public JSONObject toJson() {
        // Returns the object built by the latest acquire; the next acquire replaces it rather than
        // modifying it.
        return powerJson;
    }
}
