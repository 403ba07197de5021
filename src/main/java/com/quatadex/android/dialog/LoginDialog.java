/*
 * Base login dialog that sends credentials through a QaLoginHandler and closes only when the login
 * status is OK. Showing it clears notifications and fills the version label. Dismissing it
 * refreshes the login, report and update notifications, then passes the identify response's splash
 * message to the welcome dialog, so setIdentifyResponse must be called first. Back closes the
 * dialog when the active session has a user; otherwise it clears notifications and kills the
 * process.
 */
package com.quatadex.android.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.quatadex.android.MyApplication;
import com.quatadex.android.R;
import com.quatadex.android.common.User;
import com.quatadex.android.notification.Notifier;
import com.quatadex.android.protocol.identify.IdentifyResponse;
import com.quatadex.android.protocol.login.LoginResponse;
import com.quatadex.android.protocol.model.Version;
import com.quatadex.android.session.QaLoginHandler;

@SuppressLint("ViewConstructor")
public class LoginDialog extends QuataDexDialog implements LoginDialogInterface,
        QaLoginHandler.OnLoginFinishedListener {
    /**
     * Read from MyApplication.appInfo when the dialog is constructed.
     */
    private Version appVersion = MyApplication.appInfo.getVersion();

    protected IdentifyResponse identifyResponse;

    private QaLoginHandler loginHandler;

    protected CharSequence password;

    private TextView txvAppVersion;

    protected CharSequence username;

    private WelcomeDialog welcomeDialog;

    public LoginDialog(Context aContext, int aLayoutResId) {
        super(aContext, aLayoutResId);
        setDismissOnClickOutside(false);
        loginHandler = new QaLoginHandler(aContext, MyApplication.mClient);
        welcomeDialog = new WelcomeDialog(aContext);
    }

    @Override
    public void dismiss() {
        Notifier.getInstance(getContext()).updateLoginNotification();
        Notifier.getInstance(getContext()).setReportNotification();
        Notifier.getInstance(getContext()).showUpdateNotification();
        super.dismiss();
        // Runs after super.dismiss(); it needs identifyResponse to be non-null.
        welcomeDialog.setMessage(identifyResponse.getSplashMessage());
    }

    @Override
    public void login(CharSequence aUsername, CharSequence aPassword) {
        username = aUsername;
        password = aPassword;
        loginHandler.setOnLoginFinishedListener(this);
        // A null password is sent as an empty string.
        loginHandler.login(String.valueOf(aUsername), aPassword == null ? "" : String.valueOf(aPassword));
    }

    @Override
    public void onBackPressed() {
        if (!TextUtils.isEmpty(MyApplication.mClient.getActiveSession().getSessionInfo()
                .getUser())) {
            dismiss();
        } else {
            Notifier.getInstance(getContext()).clearNotifications();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public void onLoginFinished(Context aContext, LoginResponse.Status aStatus) {
        if (aStatus == LoginResponse.Status.OK) {
            dismiss();
        }
    }

    void performQuickLogin(User user) {
        // A known user logs in without a password, so an empty one is sent.
        login(user.getEmail(), null);
    }

    public void setIdentifyResponse(IdentifyResponse aResponse) {
        identifyResponse = aResponse;
    }

    @Override
    public void show() {
        super.show();
        Notifier.getInstance(getContext()).clearNotifications();
        txvAppVersion = (TextView) findViewById(R.id.quatadex_login_app_version);
        // Layouts without the version view skip the label.
        if (txvAppVersion != null) {
            String displayVersion = getContext().getString(R.string.quatadex_login_app_version,
                    appVersion.getName(), appVersion.getNumber());
            txvAppVersion.setText(displayVersion);
        }
    }
}
