/*
 * Carries a login response and its context to QaLoginHandler.handleLoginResult when run, so the
 * result is handled on whichever thread or executor runs this Runnable.
 */
package com.quatadex.android.session;

import android.content.Context;

import com.quatadex.android.protocol.login.LoginResponse;

class LoginResultRunnable implements Runnable {


    final QaLoginHandler handler;
    final Context context;
    final LoginResponse response;

    LoginResultRunnable(QaLoginHandler handler, Context context, LoginResponse response) {
        this.handler = handler;
        this.context = context;
        this.response = response;
    }

    @Override
    public void run() {
        handler.handleLoginResult(context, response);
    }
}
