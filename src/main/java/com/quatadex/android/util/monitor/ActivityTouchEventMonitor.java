/*
 * Finds which leaf view a tap landed on. getTouchView keeps the raw screen point of each
 * ACTION_DOWN. On ACTION_UP it searches the activity's decor view for the deepest non-group view
 * that holds both the down and up points. Any other action, or a miss, returns null. One shared
 * instance comes from getInstance, so the stored down point persists between calls.
 */
package com.quatadex.android.util.monitor;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class ActivityTouchEventMonitor {

    private float mXCoordinate;
    private float mYCoordinate;

    private static ActivityTouchEventMonitor mInstance;

    private ActivityTouchEventMonitor() {
    }

    public static ActivityTouchEventMonitor getInstance() {
        if (mInstance == null) {
            mInstance = new ActivityTouchEventMonitor();
        }

        return mInstance;
    }

    private boolean coordinateInView(View widget, float xCoordinate, float yCoordinate) {
        int[] position = new int[2];
        widget.getLocationOnScreen(position);
        // Bounds are inclusive: a view at x 100 with width 50 accepts any x from 100 to 150.
        if (xCoordinate >= position[0] && xCoordinate <= position[0] + widget.getWidth() &&
                yCoordinate >= position[1] && yCoordinate <= position[1] + widget.getHeight()) {
            return true;
        }
        return false;
    }

    private View getWidgetView(View view, float xCoordinate, float yCoordinate) {
        View targetView = null;
        if (coordinateInView(view, xCoordinate, yCoordinate)) {
            if (coordinateInView(view, mXCoordinate, mYCoordinate)) {
                // A group is never returned itself. If no child holds both points, the result is
                // null.
                if (view instanceof ViewGroup) {
                    // The last child is drawn on top, so it is tried first.
                    for (int index = ((ViewGroup) view).getChildCount() - 1; index >= 0; index--) {
                        targetView = getWidgetView(((ViewGroup) view).getChildAt(index), xCoordinate, yCoordinate);
                        if (targetView != null) {
                            break;
                        }
                    }
                } else {
                    targetView = view;
                }
            }
        }

        return targetView;
    }

    public View getTouchView(Activity screenActivity, MotionEvent event) {
        View touchView = null;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Raw coordinates are screen-relative, which matches getLocationOnScreen in
            // coordinateInView.
            mXCoordinate = event.getRawX();
            mYCoordinate = event.getRawY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            touchView = getWidgetView(screenActivity.getWindow().getDecorView(), event.getRawX(), event.getRawY());
        }

        return touchView;
    }
}
