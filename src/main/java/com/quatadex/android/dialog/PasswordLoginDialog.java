/*
 * A login dialog with the password form. After show, it finds the form view, makes itself the
 * form's login interface, and passes login results and state saving and restoring on to that view.
 */
package com.quatadex.android.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import com.quatadex.android.R;
import com.quatadex.android.protocol.login.LoginResponse;

@SuppressLint("ViewConstructor")
public class PasswordLoginDialog extends LoginDialog {

    public PasswordLoginDialog(Context context) {
        this(context, R.layout.quatadex_login_normal);
    }

    /**
     * Lets a subclass pass a different layout, which must still contain the password auth view id,
     * because show casts that lookup.
     */
    protected PasswordLoginDialog(Context context, int resId) {
        super(context, resId);
    }

    @Override
    public void onLoginFinished(Context context, LoginResponse.Status loginResponseStatus) {
        // The base handling runs first, then the form hides its overlay and shows any error.
        super.onLoginFinished(context, loginResponseStatus);
        loginDialogPasswordAuthView.processAuthResult(loginResponseStatus);
    }
    /**
     * This is set only in show, so onLoginFinished, saveState and restoreState all need show to
     * have run first.
     */
    private LoginDialogPasswordAuthView loginDialogPasswordAuthView;

    @Override
    public void show() {
        super.show();
        loginDialogPasswordAuthView = (LoginDialogPasswordAuthView) findViewById(R.id.quatadex_login_dialog_password_auth_view);
        loginDialogPasswordAuthView.setLoginInterface(this);
    }

    @Override
    protected Bundle saveState() {
        return loginDialogPasswordAuthView.saveState();
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {

        loginDialogPasswordAuthView.restoreState(savedInstanceState);
    }
}
