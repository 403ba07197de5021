/*
 * Posts a login prompt notification and later swaps it for a personalised one whose tap opens a
 * login dialog. update(username) turns the stored identify response and this instance's random
 * token into a broadcast PendingIntent, and registers this object as the receiver for it.
 * onReceive checks the token, rebuilds the response from JSON and shows the dialog. Lifecycle
 * callbacks cancel the notification and drop the receiver in the background, then restore both in
 * the foreground. setIdentifyResponse must run before update(username); until then update does
 * nothing.
 */
package com.quatadex.android.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.quatadex.android.MyApplication;
import com.quatadex.android.R;
import com.quatadex.android.common.AppInfo;
import com.quatadex.android.dialog.LoginDialogWrapper;
import com.quatadex.android.log.LibLog;
import com.quatadex.android.protocol.identify.IdentifyResponse;
import com.quatadex.android.util.SystemMy;
import com.quatadex.android.util.monitor.ActivityLifecycleMonitor;
import com.quatadex.android.util.monitor.WindowManagerWrapper;

import org.json.JSONException;

import java.math.BigInteger;
import java.security.SecureRandom;

@NBSInstrumented
public class LoginNotification extends BaseNotification {

	private static final String TAG = LoginNotification.class.getSimpleName();

	private AppInfo appInfo;
	private Context mContext;
    

	Notification lastNotification;
	IntentFilter lastIntentFilter;
	String lastUsername;
	IdentifyResponse lastResponse;
	
	NotificationManager notificationManager;
	ActivityLifecycleMonitor mActivityLifecycleMonitor;
	
	static final String LOGIN_ACTION = TAG + "/LOGIN";
	static final String LOGIN_ACTION_EXTRAS = TAG + "/LOGIN_EXTRA";
	static final String LOGIN_ACTION_TOKEN = TAG + "/LOGIN_TOKEN";

	/**
	 * 128 random bits in hex, up to 32 characters because leading zeros are dropped. It is made
	 * once per instance, so only PendingIntents built by this instance's getLoginAction pass the
	 * check in onReceive.
	 */
	private final String loginToken = new BigInteger(128, new SecureRandom()).toString(16);
	static final int ID = 352538;
	
	public LoginNotification(Context context) {
		this.mContext = context;
		notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		appInfo = MyApplication.appInfo;
		mActivityLifecycleMonitor = new ActivityLifecycleMonitor(context, new WindowManagerWrapper(context));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null intent, or a token that is missing or different, is ignored, so no dialog opens.
		if (intent == null || !loginToken.equals(intent.getStringExtra(LOGIN_ACTION_TOKEN))) {
			return;
		}
		try {
			// The response travels as a JSON string extra. A parse failure is only logged at debug
			// level and shows no dialog.
			IdentifyResponse response = IdentifyResponse.fromJson(NBSJSONObjectInstrumentation.init(intent.getStringExtra(LOGIN_ACTION_EXTRAS)));
			new LoginDialogWrapper().show(context, response);
		} catch (JSONException e) {
			LibLog.d("QuataDex", "Could not read identify from json", e);
		}
	}

	/**
	 * The package name as a category limits the filter to this app. Broadcasts from getLoginAction
	 * carry no category, but an intent with no categories still passes Android's category test.
	 */
	IntentFilter getIntentFilter() {
		String packageName = mContext.getPackageName();
		IntentFilter filter = new IntentFilter(LOGIN_ACTION);
		filter.addCategory(packageName);
        return filter;
	}
	
	PendingIntent getLoginAction(IdentifyResponse response) {
        Intent intent = new Intent(LOGIN_ACTION);
        // Only this app's own receiver gets the identify response and the token.
        intent.setPackage(mContext.getPackageName());
        intent.putExtra(LOGIN_ACTION_EXTRAS, response.toJson());
        intent.putExtra(LOGIN_ACTION_TOKEN, loginToken);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so a
        // repeated update sends the newest response and the same token.
        return PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
    /**
     * Serves as the content intent of the first login notification: a tap sends an action-less
     * broadcast that this class's receiver filter does not match.
     */
    PendingIntent getNullAction() {
    	Intent intent = new Intent();
    	return PendingIntent.getBroadcast(mContext, 0, intent, 0);
    }
    
    /**
     * Registers for lifecycle callbacks but not as a receiver, so lastIntentFilter stays null and
     * a foreground return only reposts this notification.
     */
    public void show() {
    	Notification notification = new Notification(SystemMy.getApplicationIconId(mContext), null, System.currentTimeMillis());
    	notification.tickerText = mContext.getString(R.string.quatadex_notification_text_login);
    	notification.setLatestEventInfo(mContext, appInfo.getFullName(), mContext.getString(R.string.quatadex_notification_text_login), getNullAction());
    	lastNotification = notification;
    	notificationManager.notify(ID, lastNotification);
    	mActivityLifecycleMonitor.register(this);
    }
    
    /**
     * Reuses the last username that was accepted. Before any successful update(username), this
     * passes null and so does nothing.
     */
    public void update() {
    	update(lastUsername);
    }

    /**
     * Posts nothing unless both a stored response and a non-null username exist. A rejected call
     * leaves lastUsername unchanged.
     */
    public void update(String username) {
    	if (lastResponse != null && username != null) {
	    	Notification notification = new Notification(SystemMy.getApplicationIconId(mContext), null, System.currentTimeMillis());
	    	notification.tickerText = mContext.getString(R.string.quatadex_notification_text_auto_login, username);
	    	notification.setLatestEventInfo(mContext, appInfo.getFullName(), notification.tickerText, getLoginAction(lastResponse));
	    	lastNotification = notification;
	    	notificationManager.notify(ID, lastNotification);
			// Kept so wentToForeground can register the receiver again after a trip to the
			// background. Any earlier registration is dropped, so a tap opens one dialog.
			lastIntentFilter = getIntentFilter();
			SystemMy.unregisterReceiverSafely(mContext, this);
	        mContext.registerReceiver(this, lastIntentFilter);
	        mActivityLifecycleMonitor.register(this);
	        lastUsername = username;
    	}
    }

	public void setIdentifyResponse(IdentifyResponse response) {
		lastResponse = response;
	}
	
    /**
     * Unlike wentToBackground, also stops lifecycle callbacks, so the notification does not come
     * back on the next foreground.
     */
    public void hide() {
    	notificationManager.cancel(ID);
    	SystemMy.unregisterReceiverSafely(mContext, this);
    	mActivityLifecycleMonitor.unregister(this);
    }

	@Override
	public void wentToBackground() {
		notificationManager.cancel(ID);
    	SystemMy.unregisterReceiverSafely(mContext, this);
	}

	@Override
	public void wentToForeground() {
		// Reposts whichever notification was last built, the plain prompt or the personalised one.
		notificationManager.notify(ID, lastNotification);
		if (lastIntentFilter != null) {
			SystemMy.unregisterReceiverSafely(mContext, this);
			mContext.registerReceiver(this, lastIntentFilter);
		}
	}
}
