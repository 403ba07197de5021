package com.quatadex.android.dialog;

import android.content.Context;

import com.quatadex.android.MyApplication;
import com.quatadex.android.protocol.identify.IdentifyResponse;

public class LoginDialogWrapper {

    public LoginDialogWrapper() {
    }

    /**
     * A beta key gives the passcode form. Otherwise an empty user list from identify gives the
     * password form, and a non-empty one the quick-login dialog.
     */
    public void show(Context context, IdentifyResponse response) {
        LoginDialog loginDialog;
        if (MyApplication.mConfiguration.betaEnabled) {
            loginDialog = new BetaPasswordLoginDialog(context);
        } else if (response.getUsers().isEmpty()) {
            loginDialog = new PasswordLoginDialog(context);
        } else {
            loginDialog = new QuickLoginDialog(context);
        }
        loginDialog.setIdentifyResponse(response);
        loginDialog.show();
    }
}
