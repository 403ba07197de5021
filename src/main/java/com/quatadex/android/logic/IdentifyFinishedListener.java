/*
 * Handles the end of app identification. A NONE permission shows the disable-app dialog and stops
 * there. Otherwise it shows the login notification and then either asks for credentials, when no
 * username is stored, or logs in with the stored credentials. The nested callback shows the login
 * dialog on failure; on success it updates the notification with the username, sets a welcome
 * message and enables shake detection.
 */
package com.quatadex.android.logic;

import android.content.Context;

import com.quatadex.android.MyApplication;
import com.quatadex.android.auth.AuthStorage;
import com.quatadex.android.dialog.DisableAppDialog;
import com.quatadex.android.dialog.LoginDialogWrapper;
import com.quatadex.android.dialog.WelcomeDialog;
import com.quatadex.android.notification.Notifier;
import com.quatadex.android.protocol.identify.IdentifyResponse;
import com.quatadex.android.protocol.login.LoginResponse;
import com.quatadex.android.protocol.model.Permission;
import com.quatadex.android.session.QaLoginHandler;
import com.quatadex.android.util.ShakeDetector;

public class IdentifyFinishedListener implements QaIdentifyHandler.OnIdentifyFinishedListener {

	/**
	 * Updates the notification from the response before showing it.
	 */
	private void addLoginNotification(Context context, IdentifyResponse response) {
		Notifier.getInstance(context).updateLoginNotification(response);
		Notifier.getInstance(context).showLoginNotification();
	}

	void displayDisableAppDialog(Context baseContext) {
		new DisableAppDialog(baseContext).show();
	}

	void displayLoginDialog(final Context baseContext, IdentifyResponse response) {
		new LoginDialogWrapper().show(baseContext, response);
	}

	@Override
	public void onIdentifyFinished(final Context context, final IdentifyResponse response) {
		if (response.getBootstrap().permission == Permission.NONE) {
			displayDisableAppDialog(context);

			return;
		}

		addLoginNotification(context, response);

		String name = AuthStorage.getInstance(context).getUsername();

		// An empty stored username leads to the login dialog instead of an automatic login.
		if (name.length() == 0) {
			displayLoginDialog(context, response);
		} else {
			QaLoginHandler loginHandler = new QaLoginHandler(context, MyApplication.mClient);
			// The callback keeps this listener and the response, so it can show the same login
			// dialog if the stored credentials fail.
			loginHandler.setOnLoginFinishedListener(new LoginFinishedCallback(this, response, name));
			loginHandler.login(name, AuthStorage
					.getInstance(context).getPassword());
		}
	}

	/**
	 * Login callback. Displays login screen on failure, otherwise updates the
	 * login notification and enables shake detection.
	 */
	static class LoginFinishedCallback implements QaLoginHandler.OnLoginFinishedListener {

		/**
		 * Kept so the callback can reuse displayLoginDialog on failure.
		 */
		private IdentifyFinishedListener listener;
		private IdentifyResponse response;
		private String username;

		public LoginFinishedCallback(IdentifyFinishedListener listener, IdentifyResponse response,
				String username) {
			this.listener = listener;
			this.response = response;
			this.username = username;
		}

		@Override
		public void onLoginFinished(Context context, LoginResponse.Status status) {
			if (status != LoginResponse.Status.OK) {
				listener.displayLoginDialog(context, response);
			} else {
				Notifier.getInstance(context).updateLoginNotification(username);

				/* Setting up Welcome Message. */
				WelcomeDialog wd = new WelcomeDialog(context);
				wd.setMessage(response.getSplashMessage());
				ShakeDetector.getInstance(context).enable();
			}
		}
	}
}
