/*
 * Presents an inflated layout as a full-screen overlay added directly to the WindowManager, drawn
 * above a background layer. The constructor builds the views. show adds the overlay when an
 * activity is running and registers this listener with an ActivityLifecycleMonitor, while
 * wentToBackground and wentToForeground post detach and attach work on the handler. dismiss
 * removes the window and unregisters. A change in both dimensions posts a recreate step, and
 * saveState and restoreState are empty hooks for subclasses to override.
 */
package com.quatadex.android.dialog;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.quatadex.android.R;
import com.quatadex.android.util.monitor.ActivityLifecycleMonitor;
import com.quatadex.android.util.monitor.ActivityLifecycleMonitorInterface;
import com.quatadex.android.util.monitor.WindowManagerWrapper;

@SuppressLint("ViewConstructor")
public class QuataDexDialog extends FrameLayout implements ActivityLifecycleMonitorInterface.CallbackListener {

    public final Application application;
    protected WindowManager windowManager;
    ActivityLifecycleMonitor mActivityLifecycleMonitor;
    Handler handler;
    public PopupWindow.OnDismissListener onDismissListener;

    Bundle lastBundle = new Bundle();

    public int resId;
    public boolean dismissOnClickOutside = true;
    public boolean dismissOnBack = true;
	

    public QuataDexDialog(Context context, int resId) {
        super(context);
        this.resId = resId;

        // new Handler() binds to the looper of the constructing thread, so the dialog must be
        // built on a looper thread, and all posted work runs there.
        handler = new Handler();
        // The views and the window service come from the application context, so the overlay is
        // not tied to any one activity.
        application = (Application) context.getApplicationContext();
        windowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);

        attachViews();
        mActivityLifecycleMonitor = new ActivityLifecycleMonitor(context, new WindowManagerWrapper(context));
    }

    void attach() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(0);
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        params.format = PixelFormat.TRANSPARENT;

        // If addView throws IllegalStateException, the call returns and the dialog stays off
        // screen.
        try {
            windowManager.addView(this, params);
        } catch (IllegalStateException e) {

        }
    }
    
    

    void attachViews() {
        // Earlier children are cleared first, so calling this again rebuilds the layout instead of
        // stacking a second copy.
        removeAllViews();

        FrameLayout bgLayout = new FrameLayout(application);
        bgLayout.setBackgroundResource(R.drawable.quatadex_background);

        View popup = LayoutInflater.from(application).inflate(resId, null);

        addView(bgLayout);
        // The popup is centred with the dimension-resource margins on each side. This leaves a
        // band of the background layer around it, which has its own click listener.
        LayoutParams paramsForDialogMargins = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        int horizontal_padding = (int)application.getResources().getDimension(R.dimen.quatadex_dialog_horizontal_margin);
        int vertical_padding = (int)application.getResources().getDimension(R.dimen.quatadex_dialog_vertical_margin);
        paramsForDialogMargins.setMargins(horizontal_padding, vertical_padding, horizontal_padding, vertical_padding);
        addView(popup, paramsForDialogMargins);
        bgLayout.setOnClickListener(new DismissOnClickListener(this));
        popup.setOnClickListener(new EmptyClickListener(this));
    }

    void detach() {
        // WindowManager throws IllegalArgumentException for a view it does not hold, so dismiss
        // still completes if the dialog was never attached or was already removed.
        try {
            windowManager.removeViewImmediate(this);
        } catch (IllegalArgumentException e) {

        }
    }

    public void dismiss() {
        detach();
        mActivityLifecycleMonitor.unregister(this);
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = true;
        // Only the release of the back key is handled here and reported as consumed. The press of
        // back and every other key go through the normal dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            onBackPressed();
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    public boolean getDismissOnClickOutside() {
        return dismissOnClickOutside;
    }

    public void onBackPressed() {
        if (dismissOnBack) {
            // As on an outside tap, the listener is notified before the dialog is dismissed.
            if (onDismissListener != null) {
                onDismissListener.onDismiss();
            }
            dismiss();
        }
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Zero old sizes mark the first layout, which is skipped. Both dimensions must change:
        // going from 1080x1920 to 1920x1080 recreates, while going from 1080x1920 to 1080x1200
        // does not.
        if (oldw != 0 && oldh != 0 && w != oldw && h != oldh) {
            rotate();
        }
    }

    protected void restoreState(Bundle savedInstanceState) {

    }

    void rotate() {
        // The recreate step runs on the handler 10 ms later instead of inside the layout pass.
        handler.postDelayed(new RecreateRunnable(this), 10);
    }

    protected Bundle saveState() {
        return new Bundle();
    }

    public void setDismissOnBack(boolean dismissOnBack) {
        this.dismissOnBack = dismissOnBack;
    }

    public void setDismissOnClickOutside(boolean dismissOnClickOutside) {
        this.dismissOnClickOutside = dismissOnClickOutside;
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {

        this.onDismissListener = onDismissListener;
    }

    public void show() {
        WindowManagerWrapper wms = new WindowManagerWrapper(getContext());
        // With no running activity the window is not added now, but registration below still
        // happens.
        if (wms.getRunningActivities() >= 1) {
            attach();
        }
        mActivityLifecycleMonitor.register(this);
    }

    public void wentToBackground() {
        // Posting instead of calling directly makes detach and attach run on the handler's thread
        // in the order they were requested.
        handler.post(new DetachRunnable(this));
    }

    public void wentToForeground() {
        handler.post(new AttachRunnable(this));
    }

}
