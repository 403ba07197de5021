/*
 * Runs 500 ms after a resume. It reports foreground to every listener only when some activity is
 * resumed and the flag still says background.
 */
package com.quatadex.android.util.monitor;

import java.util.List;

class ForegroundRunnable implements Runnable {

    final ActivityLifecycleMonitor monitor;

    ForegroundRunnable(ActivityLifecycleMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        if (monitor.activityCounter > 0 && !monitor.inForeground) {
            // Set first, so a repeated check reports nothing.
            monitor.inForeground = true;
            for (ActivityLifecycleMonitorInterface.CallbackListener listener : (List<ActivityLifecycleMonitorInterface.CallbackListener>) monitor.callbackListeners) {
                listener.wentToForeground();
            }
        }
    }
}
