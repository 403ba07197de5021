package com.quatadex.android.dialog;

import android.content.Context;

import com.quatadex.android.protocol.identify.IdentifyResponse;

public class LoginDialogWrapper {

    public LoginDialogWrapper() {
    }

    /**
     * An empty user list from identify gives the password form. Otherwise the quick-login dialog
     * is shown.
     */
    public void show(Context context, IdentifyResponse response) {
        LoginDialog loginDialog;
        if (response.getUsers().isEmpty()) {
            loginDialog = new PasswordLoginDialog(context);
        } else {
            loginDialog = new QuickLoginDialog(context);
        }
        loginDialog.setIdentifyResponse(response);
        loginDialog.show();
    }
}
