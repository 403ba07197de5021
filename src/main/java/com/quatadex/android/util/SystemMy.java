/*
 * Static helpers over an Android context and view tree: the app icon resource id, receiver
 * unregistering that tolerates an unregistered receiver, a recursive search of a view tree by
 * class, and the app version read through Common.
 */
package com.quatadex.android.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.quatadex.android.log.LibLog;
import com.quatadex.android.protocol.model.Version;

import java.util.ArrayList;
import java.util.List;

public final class SystemMy {

    private static final String TAG = SystemMy.class.getSimpleName();

    private SystemMy() {
    }

    public static int getApplicationIconId(Context context) {
        // 0 when the manifest declares no icon.
        return context.getApplicationInfo().icon;
    }

    /**
     * Unregisters the receiver, ignoring one that was never registered.
     */
    public static void unregisterReceiverSafely(Context context, BroadcastReceiver receiver) {
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            LibLog.d(TAG, "Receiver was not registered: " + receiver);
        }
    }

    /**
     * The view and all its descendants that are instances of the class, in depth-first order.
     */
    public static List findViewsByClass(View view, Class viewClass) {
        List result = new ArrayList();
        // A null root gives an empty list.
        if (view != null) {
            collectViews(view, viewClass, result);
        }
        return result;
    }

    private static void collectViews(View view, Class viewClass, List result) {
        // The view is checked before its children, so parents come before descendants: a layout
        // holding two buttons, searched for View, yields the layout and then each button.
        if (viewClass.isInstance(view)) {
            result.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectViews(group.getChildAt(i), viewClass, result);
            }
        }
    }

    public static Version getApplicationVersion(Context context) {
        return Common.getAppInfo(context).getVersion();
    }
}
