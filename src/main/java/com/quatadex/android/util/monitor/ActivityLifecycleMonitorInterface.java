/*
 * Defines the foreground/background listener contract and its register calls. NULL is a shared
 * implementation whose calls only log.
 */
package com.quatadex.android.util.monitor;

public interface ActivityLifecycleMonitorInterface {

    public static final ActivityLifecycleMonitorInterface NULL = new NullActivityLifecycleMonitor();


    public interface CallbackListener {
        void wentToForeground();
        void wentToBackground();
    }

    void register(CallbackListener callbackListener);
    void unregister(CallbackListener callbackListener);
}
