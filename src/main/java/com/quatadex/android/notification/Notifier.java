/*
 * Keeps one process-wide set of the login, update and report notifications and passes each public
 * call to the matching object. The three objects share the application context given on first use.
 */
package com.quatadex.android.notification;

import android.content.Context;

import com.quatadex.android.log.LibLog;
import com.quatadex.android.protocol.identify.IdentifyResponse;
import com.quatadex.android.protocol.model.Update;

public class Notifier {

    private static final String TAG = Notifier.class.getSimpleName();
    
	private static Notifier mInstance = null;
    
	LoginNotification loginNotification;
	UpdateNotification updateNotification;
	ReportNotification reportNotification;
	
	/**
	 * The first call builds the instance from the application context. Contexts passed on later
	 * calls are ignored.
	 */
	public static Notifier getInstance(Context context) {
		if (mInstance == null)
			mInstance = new Notifier(context.getApplicationContext());
		return mInstance;
	}

	private Notifier(Context context) {
		loginNotification = new LoginNotification(context);
		updateNotification = new UpdateNotification(context);
		reportNotification = new ReportNotification(context);
	}
	
    /**
     * Removes all notifications from the status bar.
     */
    public void clearNotifications() {
        LibLog.i(TAG, "Removing status bar notification");
        loginNotification.hide();
        updateNotification.hide();
        reportNotification.hide();
    }

	public void showLoginNotification() {
		loginNotification.show();
	}

	public void updateLoginNotification() {
		loginNotification.update();
	}
	
	public void updateLoginNotification(String username) {
		loginNotification.update(username);
	}


	public void cancelLoginNotification() {
		loginNotification.hide();
	}

	/**
	 * Only stores the response; nothing is posted until updateLoginNotification(username) runs.
	 */
	public void updateLoginNotification(IdentifyResponse response) {
		loginNotification.setIdentifyResponse(response);
	}

	public void showUpdateNotification(Update update) {
		// The update's version and link are baked into a new notification that is kept for later
		// reposts.
		updateNotification.show(update.version, update.link);
	}
	
	public void showUpdateNotification() {
		updateNotification.show();
	}
	
	public void cancelUpdateNotification() {
		updateNotification.hide();
	}


	public void setReportNotification() {
		reportNotification.show();
		
	}

	public void cancelReportNotification() {
		reportNotification.hide();
	}
    
}
