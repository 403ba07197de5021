/*
 * Turns three-axis sensor readings into shake events, keeping all timing and last-reading state in
 * the ShakeDetector it was given. Readings are sampled at most once every 150 ms. A large enough
 * change in the summed axes between samples counts as a shake, and shakes closer than one second
 * apart are reported only once to the detector's listeners.
 */
package com.quatadex.android.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.util.List;

class ShakeSensorListener implements SensorEventListener
{
    final ShakeDetector detector;

    ShakeSensorListener(final ShakeDetector detector)
    {
        this.detector = detector;
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        long curTime = System.currentTimeMillis();

        if ((curTime - this.detector.mLastForce) > 500L)
        {
            this.detector.mShakeCount = 0;
        }

        if ((curTime - this.detector.mLastTime) > 150L)
        {
            long diffTime = (curTime - this.detector.mLastTime);
            // Speed scales the change in x+y+z by the elapsed time. For example, a summed change
            // of 15 over 160 ms gives 15 / 160 * 10000 = 937.5, which is above 800 and counts.
            // diffTime is above 150 here, so the division never divides by zero.
            float speed = Math.abs(x + y + z - this.detector.mLastX - this.detector.mLastY - this.detector.mLastZ) / diffTime * 10000;
            if (speed > 800.0F)
            {
                if ((curTime - this.detector.mLastShake) > 1000L)
                {
                    this.detector.mLastShake = curTime;
                    this.detector.mShakeCount = 0;
                    notifyShakeListeners();
                }
                this.detector.mLastForce = curTime;
            }
            this.detector.mLastTime = curTime;
            this.detector.mLastX = x;
            this.detector.mLastY = y;
            this.detector.mLastZ = z;
        }
    }

    private void notifyShakeListeners()
    {
        synchronized (ShakeDetector.class)
        {
            // Listeners are called while the ShakeDetector class lock is held, so a slow listener
            // keeps that lock for as long as it runs.
            for (ShakeDetector.OnDeviceShakenListener listener : (List<ShakeDetector.OnDeviceShakenListener>) this.detector.deviceShakenListeners)
            {
                listener.onDeviceShaken();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
        // Not Interested right now
    }

}
