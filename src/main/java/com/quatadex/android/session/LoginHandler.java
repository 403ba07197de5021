/*
 * Runs a login on a background thread and passes the response to an overridable hook. login stores
 * the credentials in fields and starts a low-priority thread running run. run hands the
 * credentials to the client, then calls postResult on that same thread.
 */
package com.quatadex.android.session;

import android.content.Context;

import com.quatadex.android.log.LibLog;
import com.quatadex.android.logic.AbstractClient;
import com.quatadex.android.protocol.login.LoginResponse;

public class LoginHandler implements Runnable {

	private static final String TAG = LoginHandler.class.getSimpleName();

    protected Context mContext;
	protected String email;
	private String password;
	private AbstractClient client;

	public LoginHandler(Context context, AbstractClient client) {
		this.mContext = context;
		this.client = client;
	}

	public void login(String email, String password) {
		LibLog.v(TAG, "Logging in as "+email);
		this.email = email;
		this.password = password;
		Thread thread = new Thread(this);
		thread.setName("QuataDexLogin");
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	/**
	 * This runs on the login thread, and the base version does nothing.
	 */
	void postResult(Context context, LoginResponse result) {
		// may be overriden
	}

	@Override
	public void run() {
        LoginResponse response = client.login(mContext, email, password);
        postResult(mContext, response);
	}

}
