/*
 * Acts as the shared base type for the status bar notifications: each is a broadcast receiver and
 * gets lifecycle callbacks when the app goes to the background or returns to the foreground.
 */
package com.quatadex.android.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quatadex.android.util.monitor.ActivityLifecycleMonitorInterface;

public abstract class BaseNotification extends BroadcastReceiver implements ActivityLifecycleMonitorInterface.CallbackListener {
	
    public BaseNotification() { }

    @Override
    public void onReceive(Context context, Intent intent) { }

}
