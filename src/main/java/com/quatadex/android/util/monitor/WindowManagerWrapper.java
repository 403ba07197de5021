package com.quatadex.android.util.monitor;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WindowManagerWrapper {

    private WindowManager windowManager;

    public WindowManagerWrapper(final Context context) {
        windowManager = (WindowManager) context.getSystemService("window");
    }

    public List extractViewsFromWindow() {

        Field viewManagerField = null;
        try {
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
        int counterInPixel = 0;
        List<View> views = extractViewsFromWindow();
        for (View view : views) {
            if ((view.getContext() instanceof Activity) && view.getVisibility() == View.VISIBLE) {
                counterInPixel++;
            }
        }

        return counterInPixel;
    }

    public Activity getRunningActivity() {
        List<View> views = extractViewsFromWindow();
        for (View view : views) {
            if ((view.getContext() instanceof Activity) && view.getVisibility() == View.VISIBLE) {
                return (Activity) view.getContext();
            }
        }

        return null;
    }
}
