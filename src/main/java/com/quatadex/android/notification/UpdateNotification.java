/*
 * Posts an auto-cancelling notification offering a new app version. A tap opens the update link in
 * an external viewer. show(version, link) builds the notification and stores it in
 * lastNotification; show() reposts it and registers for lifecycle callbacks. Those callbacks
 * cancel it in the background and repost it in the foreground.
 */
package com.quatadex.android.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.quatadex.android.MyApplication;
import com.quatadex.android.R;
import com.quatadex.android.protocol.model.Version;
import com.quatadex.android.util.Network;
import com.quatadex.android.util.SystemMy;
import com.quatadex.android.util.monitor.ActivityLifecycleMonitor;
import com.quatadex.android.util.monitor.WindowManagerWrapper;

public class UpdateNotification extends BaseNotification {

	NotificationManager notificationManager;
	ActivityLifecycleMonitor mActivityLifecycleMonitor;
	static final int ID = 674151;

	Context mContext;
	Notification lastNotification;

	public UpdateNotification(Context context) {
		this.mContext = context;
		this.notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		mActivityLifecycleMonitor = new ActivityLifecycleMonitor(context, new WindowManagerWrapper(context));
	}

	Notification createNotification(Version version, String link) {
		String title = mContext.getString(R.string.quatadex_notification_update_title, MyApplication.appInfo.getName());
		String text = mContext.getString(R.string.quatadex_notification_update_text, version.getNumber(), version.getName());
		Notification n = new Notification(SystemMy.getApplicationIconId(mContext), null, System.currentTimeMillis());
		n.tickerText = mContext.getString(R.string.quatadex_notification_update_ticker);
		// FLAG_AUTO_CANCEL removes the notification when tapped. lastNotification is kept, though,
		// so it comes back on the next foreground until hide runs.
		n.flags = Notification.FLAG_AUTO_CANCEL;
		n.setLatestEventInfo(mContext, title, text, getUpdateAction(link));
		return n;
	}

	public PendingIntent getUpdateAction(String link) {
		// Network.getUri turns the link into the URI for an ACTION_VIEW activity launch, not a
		// broadcast, so this receiver's onReceive is not involved.
		Intent intent = new Intent(Intent.ACTION_VIEW, Network.getUri(link));
		return PendingIntent.getActivity(mContext, 0, intent, 0);
	}

	public void hide() {
		notificationManager.cancel(ID);
		mActivityLifecycleMonitor.unregister(this);
	}

	/**
	 * Does nothing until show(version, link) has built a notification.
	 */
	public void show() {
		if (lastNotification != null) {
			notificationManager.notify(ID, lastNotification);
			mActivityLifecycleMonitor.register(this);
		}
	}
	
	public void show(Version version, String link) {
		lastNotification = createNotification(version, link);
		show();
	}

	@Override
	public void wentToBackground() {
		notificationManager.cancel(ID);
	}

	@Override
	public void wentToForeground() {
		// Reposts the stored notification even if the user dismissed it by tapping.
		notificationManager.notify(ID, lastNotification);
	}

}
