/*
 * Shows a persistent notification that opens the report dialog when tapped, and turns on shake
 * detection while it is shown. attachNotification registers this object for PROBLEM_ACTION with
 * the package category and then posts the notification. detachNotification cancels it and
 * unregisters the receiver. The lifecycle callbacks detach in the background and attach again in
 * the foreground. hide also turns off shake detection and stops the callbacks.
 */
package com.quatadex.android.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quatadex.android.MyApplication;
import com.quatadex.android.R;
import com.quatadex.android.dialog.ReportDialogWrapper;
import com.quatadex.android.util.ShakeDetector;
import com.quatadex.android.util.SystemMy;
import com.quatadex.android.util.monitor.ActivityLifecycleMonitor;
import com.quatadex.android.util.monitor.WindowManagerWrapper;

public class ReportNotification extends BaseNotification {

    private static final String TAG = ReportNotification.class.getSimpleName();
	
    public static final String PROBLEM_ACTION = TAG + "/REPORT";
    
    public static final int ID = 411567;

    ReportDialogWrapper reportDialogWrapper;
    private Context mContext;
    
    ActivityLifecycleMonitor mActivityLifecycleMonitor;
    NotificationManager notificationManager;
    
	public ReportNotification(Context context) {
		mContext = context;
		mActivityLifecycleMonitor = new ActivityLifecycleMonitor(mContext, new WindowManagerWrapper(mContext));
	    notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	    // Shake detection starts off and is turned on only by show.
	    ShakeDetector.getInstance(mContext).disable();
	    reportDialogWrapper = new ReportDialogWrapper(mContext);
	}

	/**
     * Our problem-reporting action
     */
    private PendingIntent getReportProblemAction() {
        Intent intent = new Intent(PROBLEM_ACTION);
        intent.addCategory(mContext.getPackageName());
        // The package category matches the filter set up in attachNotification. Request code 0 and
        // flags 0 mean a matching PendingIntent that already exists is reused.
        return PendingIntent.getBroadcast(mContext, 0, intent, 0);
    }

    /**
     * Receives PROBLEM_ACTION, sent when the notification is tapped, and opens the report dialog.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Does not read the intent; any broadcast this receiver gets opens the dialog.
        reportDialogWrapper.show(true);
    }

    /**
     * Runs on show and again on every return to foreground; the receiver is registered once,
     * before the notification is posted.
     */
    void attachNotification() {
        IntentFilter intentFilter = new IntentFilter(PROBLEM_ACTION);
        intentFilter.addCategory(mContext.getPackageName());
        // Unregistering first keeps a single registration across repeated show and foreground
        // calls.
        SystemMy.unregisterReceiverSafely(mContext, this);
        mContext.registerReceiver(this, intentFilter);
        notificationManager.notify(ID, createNotification());
    }
    
    Notification createNotification() {
        Notification notification = new Notification();
        notification.icon = SystemMy.getApplicationIconId(mContext);
        notification.contentIntent = getReportProblemAction();
        // When withUTest is true the plain report text is used; otherwise the feedback variant is
        // used.
        String text = mContext.getString(MyApplication.mConfiguration.withUTest ? R.string.quatadex_notification_text_report : R.string.quatadex_notification_text_report_with_feedback);
        notification.tickerText = text;
        notification.setLatestEventInfo(mContext, MyApplication.appInfo.getFullName(), text, notification.contentIntent);
        // The content intent also serves as the action passed to setLatestEventInfo.
        return notification;
    }
	
    public void hide() {
    	detachNotification();
        ShakeDetector.getInstance(mContext).disable();
        mActivityLifecycleMonitor.unregister(this);
    }
    
    /**
     * Leaves shake detection and lifecycle callbacks alone, so a later wentToForeground can
     * reattach.
     */
    private void detachNotification() {
    	notificationManager.cancel(ID);
    	SystemMy.unregisterReceiverSafely(mContext, this);
    }

	public void show() {
		attachNotification();
        ShakeDetector.getInstance(mContext).enable();
        mActivityLifecycleMonitor.register(this);
	}
	
	@Override
	public void wentToBackground() {
		detachNotification();
	}

	@Override
	public void wentToForeground() {
		attachNotification();
	}
}
