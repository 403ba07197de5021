/*
 * Reads the root views of the app's windows through reflection on the WindowManager and derives
 * activities from them. extractViewsFromWindow looks in the window manager class for a field named
 * mGlobal or mWindowManager and reads the object it holds. It then reads that object's mViews
 * field, which is a List above API 18 and an array before. getRunningActivities counts the visible
 * roots that resolve to an Activity, getRunningActivity returns the first one, and getActivity
 * does the resolving. Any reflection failure yields an empty list, so both then report zero or
 * null.
 */
package com.quatadex.android.util.monitor;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WindowManagerWrapper {

    private WindowManager windowManager;

    public WindowManagerWrapper(final Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public List extractViewsFromWindow() {

        Field viewManagerField = null;
        try {
            // getDeclaredFields sees only fields declared on the concrete class, not inherited
            // ones. The first match of either name wins.
            for (Field f: windowManager.getClass().getDeclaredFields()) {
                if ("mGlobal".equals(f.getName())) {
                    viewManagerField = windowManager.getClass().getDeclaredField("mGlobal");
                    break;
                } else if ("mWindowManager".equals(f.getName())) {
                    viewManagerField = windowManager.getClass().getDeclaredField("mWindowManager");
                    break;
                }
            }
        } catch (NoSuchFieldException e) {}

        // With neither field present, mViews is looked up on the window manager itself.
        Object viewManager = windowManager;
        if (viewManagerField != null) {
            viewManagerField.setAccessible(true);
            try {
                viewManager = viewManagerField.get(windowManager);
            } catch (IllegalAccessException e) {
                return new ArrayList();
            }
        }

        try {
            final Field viewsField =
                    viewManager.getClass().getDeclaredField("mViews");
            viewsField.setAccessible(true);

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // Above API 18 the field's own List object is returned, not a copy.
                return (List) viewsField.get(viewManager);
            } else {
                View[] views = (View[]) viewsField.get(viewManager);
                return views != null ? Arrays.asList(views) : new ArrayList();
            }
        } catch (final NoSuchFieldException | IllegalAccessException e) {
            return new ArrayList();
        }
    }

    public int getRunningActivities() {
        int runningActivities = 0;
        List<View> views = extractViewsFromWindow();
        for (View view : views) {
            // Each visible root that resolves to an Activity counts once, so two such windows give
            // a count of 2.
            if ((getActivity(view) != null) && view.getVisibility() == View.VISIBLE) {
                runningActivities++;
            }
        }

        return runningActivities;
    }

    public Activity getRunningActivity() {
        List<View> views = extractViewsFromWindow();
        for (View view : views) {
            // Returns the first match in the list's order.
            if ((getActivity(view) != null) && view.getVisibility() == View.VISIBLE) {
                return getActivity(view);
            }
        }

        return null;
    }

    /**
     * From API 24 the decor view of an activity's window has a DecorContext, which wraps the
     * application; the views inside it were inflated with the activity, behind a theme wrapper.
     */
    private static Activity getActivity(View view) {
        Context context = view.getContext();
        // Only a non-activity context on a base application window with at least one child gets
        // unwrapped. Otherwise the view's own context decides the result.
        if (!(context instanceof Activity) && view.getLayoutParams() instanceof WindowManager.LayoutParams
                && ((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION
                && view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
            context = ((ViewGroup) view).getChildAt(0).getContext();
            // Walks down the base contexts, so a theme wrapper around the activity is unwrapped
            // once. A chain that ends in a non-wrapper that is not an Activity gives null.
            while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
        }
        return context instanceof Activity ? (Activity) context : null;
    }
}
