/*
 * A single instance, built from the application context, registers one sensor listener with the
 * accelerometer; enable and disable switch that registration, tracked by the enabled flag, while
 * lock, unlock and the stored preference decide whether enable may act. Listeners for shake
 * callbacks are kept in a shared list.
 */
package com.quatadex.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to the accelerometer while enabled and tells its listeners of each shake. While locked,
 * or while the user has turned shake reporting off, enable does nothing.
 */
public class ShakeDetector {

    public static final String PREFS_NAME = "QuataDexShake";
    public static final String SHAKE_ENABLED = "ShakeEnabled";

    private static ShakeDetector mInstance;

    /**
     * Raw list guarded by the ShakeDetector.class lock, not the instance lock the synchronized
     * methods use; a listener added twice is kept twice.
     */
    final List deviceShakenListeners = new ArrayList();
    long mLastForce;
    int mShakeCount;
    long mLastTime;
    long mLastShake;
    float mLastX;
    float mLastY;
    float mLastZ;

    private final Context context;
    private final SensorManager sensorManager;
    private final ShakeSensorListener sensorListener = new ShakeSensorListener(this);
    private boolean enabled;
    private boolean locked;

    public interface OnDeviceShakenListener {
        boolean onDeviceShaken();
    }

    private ShakeDetector(Context context) {
        this.context = context;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public static synchronized ShakeDetector getInstance(Context context) {
        if (mInstance == null) {
            // Only the first call's context is used; keeping its application context means the
            // singleton holds no activity.
            mInstance = new ShakeDetector(context.getApplicationContext());
        }
        return mInstance;
    }

    public synchronized void enable() {
        if (!enabled && !locked && sensorManager != null && getShakeState(context)) {
            Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (accelerometer != null) {
                // enabled follows the registration result, so a failed registration leaves it
                // false and a later enable tries again.
                enabled = sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    public synchronized void disable() {
        // Unregistering only when enabled makes repeated disable calls harmless.
        if (enabled) {
            sensorManager.unregisterListener(sensorListener);
            enabled = false;
        }
    }

    public void addListener(OnDeviceShakenListener listener) {
        synchronized (ShakeDetector.class) {
            deviceShakenListeners.add(listener);
        }
    }

    public synchronized void lock() {
        // Locking only stops later enable calls; a listener already registered keeps running until
        // disable.
        locked = true;
    }

    public synchronized void unlock() {
        locked = false;
    }

    /**
     * The user's stored choice; shake reporting is on until the user turns it off.
     */
    public boolean getShakeState(Context context) {
        return getPreferences(context).getBoolean(SHAKE_ENABLED, true);
    }

    public static SharedPreferences getPreferences(Context context) {
        // Private preferences file of this name, where getShakeState reads SHAKE_ENABLED.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
