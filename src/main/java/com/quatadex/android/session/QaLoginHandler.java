/*
 * Adds UI-side handling to the background login. postResult posts a LoginResultRunnable carrying
 * the response to a Handler created with this object. handleLoginResult runs the success steps
 * only for an OK status, and it passes the status to the listener in every case.
 */
package com.quatadex.android.session;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.quatadex.android.R;
import com.quatadex.android.logic.AbstractClient;
import com.quatadex.android.notification.Notifier;
import com.quatadex.android.protocol.login.LoginResponse;
import com.quatadex.android.protocol.model.Permission;
import com.quatadex.android.protocol.model.Update;

public class QaLoginHandler extends LoginHandler
{

	OnLoginFinishedListener finishedListener = OnLoginFinishedListener.NULL;
	/**
	 * new Handler() binds to the constructing thread's Looper, so this object must be built on a
	 * thread that has one.
	 */
	private Handler uiHandler = new Handler();

	public QaLoginHandler(Context context, AbstractClient client)
    {
		super(context, client);
	}

	private void adjustRegularNotification()
	{
		Notifier.getInstance(mContext).updateLoginNotification(email);
		Notifier.getInstance(mContext).setReportNotification();
	}

	private void killSwitch()
    {
		Toast.makeText(mContext, R.string.quatadex_toast_application_blocked, Toast.LENGTH_SHORT).show();
		// Killing its own process ends the app, so the steps after killSwitch in
		// handleLoginSuccess do not run.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	void dispatchLoginFinished(final Context context, final LoginResponse loginResponse)
    {
		finishedListener.onLoginFinished(context, loginResponse.status);
	}

	void handleLoginResult(Context context, LoginResponse loginResponse)
    {
		if (loginResponse.status == LoginResponse.Status.OK)
			handleLoginSuccess(loginResponse);
		dispatchLoginFinished(context, loginResponse);
	}

	void handleLoginSuccess(LoginResponse loginResponse)
    {
		if (loginResponse.bootstrap.permission == Permission.NONE)
			killSwitch();
		adjustRegularNotification();
		handlePossibleUpdates(loginResponse);
	}

	void handlePossibleUpdates(LoginResponse loginResponse)
    {
		Update update = loginResponse.bootstrap.getUpdate();
		if (update.hasUpdate()) {
			Notifier.getInstance(mContext).showUpdateNotification(update);
			// The string resource is formatted with the literal word "version" as its argument.
			String text = mContext.getString(R.string.quatadex_toast_recommended_update, "version");
			Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	void postResult(final Context context, final LoginResponse loginResponse)
    {
		super.postResult(context, loginResponse);
		uiHandler.post(new LoginResultRunnable(this, context, loginResponse));
	}

	public void setOnLoginFinishedListener( final OnLoginFinishedListener finishedListener)
    {
		// A null listener is ignored, and the current one is kept; the first listener is the empty
		// one.
		if (finishedListener != null)
			this.finishedListener = finishedListener;
	}

	public interface OnLoginFinishedListener
    {

		void onLoginFinished(Context context, LoginResponse.Status status);

		public final static OnLoginFinishedListener NULL = new EmptyLoginFinishedListener();

	}

}
