/*
 * Tracks whether the app has any resumed activity and tells registered listeners when it moves
 * between foreground and background. Each resume or pause adjusts a counter and schedules a check
 * 500 ms later on a one-thread scheduler. ForegroundRunnable and BackgroundRunnable then notify
 * only when the counter and the inForeground flag disagree, so a quick hop between activities
 * causes no event. Registration changes run as tasks on the same scheduler, so they never overlap
 * a notification loop.
 */
package com.quatadex.android.util.monitor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.quatadex.android.log.LibLog;
import com.quatadex.android.notification.BaseNotification;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ActivityLifecycleMonitor implements Application.ActivityLifecycleCallbacks, ActivityLifecycleMonitorInterface
{

    /**
     * Listeners of type BaseNotification sit at the front of the list and so are told first. The
     * list holds no duplicates.
     */
    List callbackListeners = new ArrayList();
    Runnable foregroundRunnable = new ForegroundRunnable(this);
    Runnable backgroundRunnable = new BackgroundRunnable(this);
    /**
     * One thread only: the list tasks and the check runnables rely on running one at a time.
     */
    ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    int activityCounter;
    /**
     * Whether listeners were last told of foreground, so a switch between two activities, which
     * leaves the app in the foreground, tells them nothing.
     */
    boolean inForeground;

    public ActivityLifecycleMonitor(final Context context, final WindowManagerWrapper windowManagerWrapper)
    {
        // Seeds the counter from activity windows that are already visible, which matters when the
        // monitor is created after some activities were resumed.
        activityCounter = windowManagerWrapper.getRunningActivities();
        inForeground = activityCounter > 0;
        LibLog.d("QuataDex", "Starting with " + activityCounter +" activities");
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(this);
    }

    synchronized void decrementCounter()
    {
        activityCounter--;
        // For example, leaving activity A for B first pauses A (counter 1 to 0, background check
        // due in 500 ms), then resumes B (counter 0 to 1). When the check runs the counter is 1,
        // so nothing is reported.
        scheduler.schedule(backgroundRunnable, 500, TimeUnit.MILLISECONDS);
    }

    synchronized void incrementCounter()
    {
        activityCounter++;
        scheduler.schedule(foregroundRunnable, 500, TimeUnit.MILLISECONDS);
    }

    @Override
    public void register(CallbackListener callbackListener)
    {
        scheduler.schedule(new RegisterTask(callbackListener), 0, TimeUnit.MILLISECONDS);
    }

    @Override
    public void unregister(CallbackListener callbackListener)
    {
        scheduler.schedule(new UnregisterTask(callbackListener), 0, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onActivityCreated(final Activity activity, final Bundle savedInstanceState)
    {
    }

    @Override public void onActivityStarted(final Activity activity)
    {
    }

    @Override public void onActivityResumed(final Activity activity)
    {
        incrementCounter();
    }

    @Override public void onActivityPaused(final Activity activity)
    {
        decrementCounter();
    }

    @Override public void onActivityStopped(final Activity activity)
    {
    }

    @Override public void onActivitySaveInstanceState(final Activity activity, final Bundle outState)
    {
    }

    @Override public void onActivityDestroyed(final Activity activity)
    {
    }

    class UnregisterTask implements Runnable
    {

        final CallbackListener listener;

        UnregisterTask(final CallbackListener listener)
        {
            this.listener = listener;
        }

        @Override
        public void run()
        {
            // Removing a listener that is not in the list changes nothing.
            callbackListeners.remove(listener);
        }
    }

    class RegisterTask implements Runnable
    {
        final CallbackListener listener;

        RegisterTask(final CallbackListener listener)
        {
            this.listener = listener;
        }

        @Override
        public void run()
        {
            if (!callbackListeners.contains(listener))
            {
                if (listener instanceof BaseNotification)
                {
                    callbackListeners.add(0, listener);
                }
                else
                {
                    callbackListeners.add(listener);
                }
            }
        }
    }
}
