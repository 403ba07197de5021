/*
 * Runs when the description popup closes: it resets the activity window alpha to fully opaque,
 * undoing the 0.4 dim set by showDescriptionWindow.
 */
package com.quatadex.android.ui.overlay;

import android.app.Activity;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Dismiss listener of the report's description popup window, restores the window alpha and tool selection
 */
class FeedbackDismissListener implements PopupWindow.OnDismissListener {
    final FeedbackOverlayLayout layout;
    final Activity activity;

    FeedbackDismissListener(FeedbackOverlayLayout layout, Activity activity) {
        this.layout = layout;
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        final WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.alpha = 1f;
        activity.getWindow().setAttributes(layoutParams);

        // Restores the pen button as selected; currentTool keeps its value, which the text button
        // never changes.
        layout.penIBtn.setSelected(true);
        layout.textIBtn.setSelected(false);

    }
}
