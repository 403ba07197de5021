/*
 * Runs 500 ms after a pause. It reports background to every listener only when no activity is
 * resumed and foreground was the last state reported.
 */
package com.quatadex.android.util.monitor;

import java.util.List;

class BackgroundRunnable implements Runnable
{
    final ActivityLifecycleMonitor monitor;

    BackgroundRunnable(ActivityLifecycleMonitor monitor)
    {
        this.monitor = monitor;
    }

    @Override
    public void run()
    {
        if (monitor.activityCounter == 0 && monitor.inForeground)
        {
            // Cleared before notifying, so later checks do not report background again.
            monitor.inForeground = false;
            for (ActivityLifecycleMonitorInterface.CallbackListener listener : (List<ActivityLifecycleMonitorInterface.CallbackListener>) monitor.callbackListeners)
            {
                listener.wentToBackground();
            }
        }
    }
}
