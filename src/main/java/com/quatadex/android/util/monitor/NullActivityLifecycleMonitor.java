/*
 * A do-nothing monitor: register and unregister keep no listener and only write a debug log line.
 * No foreground or background event ever reaches a caller.
 */
package com.quatadex.android.util.monitor;

import com.quatadex.android.log.LibLog;

final class NullActivityLifecycleMonitor implements ActivityLifecycleMonitorInterface
{
    /**
     * @see ActivityLifecycleMonitorInterface#register(CallbackListener)
     */
    @Override
    public void register(final CallbackListener callbackListener)
    {
        LibLog.d("QuataDex", "registering to NULL ActivityLifecycleMonitor");
    }

    /**
     * @see ActivityLifecycleMonitorInterface#unregister(CallbackListener)
     */
    @Override
    public void unregister(final CallbackListener callbackListener)
    {
        LibLog.d("QuataDex", "unregister from NULL ActivityLifecycleMonitor");
    }

}
