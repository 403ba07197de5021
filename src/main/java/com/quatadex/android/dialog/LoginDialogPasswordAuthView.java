/*
 * Drives the email-and-password login form inside a login dialog. Once the layout is inflated, it
 * looks up its child views, wires the inputs and prefills them from the app configuration and from
 * stored credentials. A click on the login or anonymous button passes the credentials to the
 * LoginDialogInterface set through setLoginInterface and shows a loading overlay. The owning
 * dialog later reports the outcome through processAuthResult, which hides the overlay and shows
 * any error. saveState and restoreState carry the field contents, focus and shown error across a
 * rebuild in a Bundle, and setLoginInterface must be called before either button can be clicked.
 */
package com.quatadex.android.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.quatadex.android.MyApplication;
import com.quatadex.android.R;
import com.quatadex.android.auth.AuthStorage;
import com.quatadex.android.config.QuataDexConfig;
import com.quatadex.android.protocol.login.LoginResponse;

@NBSInstrumented
public class LoginDialogPasswordAuthView extends FrameLayout implements View.OnClickListener {

    private LoginDialogInterface loginInterface = null;

    private EditText emailEditText;
    private EditText passwordEditText;
    private Button loginBtn;
    private View anonymousBtn;
    private LoginErrorBox errorContainer;
    private View loadingPage;
    private Animation animationFadeOut;
    private Animation animationFadeIn;

    /**
     * Holds the resource id of the last error message shown, or -1 when no error has been shown
     * yet; saveState writes it and restoreState reads it back.
     */
    int errorTextId = -1;

    public LoginDialogPasswordAuthView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LoginDialogPasswordAuthView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Needs the child view fields to be set already, so it runs from onFinishInflate after the
     * lookups.
     */
    void init() {

        // The button starts disabled, and only the text watcher turns it back on once both fields
        // hold text.
        loginBtn.setEnabled(false);

        // A single watcher can serve both fields because it reads both fields on every change. It
        // is attached before the prefill below, so the setText calls trigger it and the button
        // ends up enabled when a stored username and a stored password are both non-empty.
        LoginDialogTextWatcher loginDialogTextWatcher = new LoginDialogTextWatcher(emailEditText, passwordEditText, loginBtn);

        emailEditText.addTextChangedListener(loginDialogTextWatcher);
        passwordEditText.addTextChangedListener(loginDialogTextWatcher);

        animationFadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.quatadex_login_fadeout);
        animationFadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.quatadex_login_fadein);

        if (!TextUtils.isEmpty(MyApplication.mConfiguration.defaultUser)) {
            emailEditText.setText(MyApplication.mConfiguration.defaultUser);
        }

        loginBtn.setOnClickListener(this);
        anonymousBtn.setOnClickListener(this);

        if (MyApplication.mConfiguration.withUTest) {
            anonymousBtn.setVisibility(GONE);
        }

        // This runs after the configured default user is filled in, so a stored username replaces
        // it; with neither value, the field stays empty.
        if (!TextUtils.isEmpty(AuthStorage.getInstance(getContext()).getUsername())) {
            emailEditText.setText(AuthStorage.getInstance(getContext()).getUsername());
        }

        if (!TextUtils.isEmpty(AuthStorage.getInstance(getContext()).getPassword())) {
            passwordEditText.setText(AuthStorage.getInstance(getContext()).getPassword());
        }

    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);

        // The two checks are made in turn, but v can match at most one of them. The loading
        // overlay below is shown after either button, before any result arrives.
        if (v == loginBtn) {
            loginInterface.login(emailEditText.getText(), passwordEditText.getText());
        }

        if (v == anonymousBtn) {
            // Anonymous login sends the anonymous account's address and no password.
            loginInterface.login(QuataDexConfig.ANONYMOUS_EMAIL, null);
        }

        loadingPage.setVisibility(View.VISIBLE);
        loadingPage.startAnimation(animationFadeIn);
        NBSEventTraceEngine.onClickEventExit();
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        emailEditText = (EditText) findViewById(R.id.quatadex_login_email_edit);
        passwordEditText = (EditText) findViewById(R.id.quatadex_login_password_edit);
        loginBtn = (Button) findViewById(R.id.quatadex_login_btn_login);
        anonymousBtn = findViewById(R.id.quatadex_login_btn_anon_login);
        loadingPage = findViewById(R.id.quatadex_login_loading_page);
        errorContainer = (LoginErrorBox) findViewById(R.id.quatadex_login_error_container);

        // isInEditMode is true in the layout editor preview, where init would reach the
        // MyApplication configuration and AuthStorage, so the preview shows the bare layout.
        if (!isInEditMode()) {
            init();
        }
    }

    /**
     * Shows the error for any status but OK and hides the loading overlay. errorTextId is kept so
     * saveState can bring back the same message.
     */
    public void processAuthResult(final LoginResponse.Status loginResponseStatus) {
        // On OK, errorTextId keeps its previous value and no error is shown. In every case the
        // overlay is hidden.
        if (loginResponseStatus != LoginResponse.Status.OK) {
            errorTextId = errorText(loginResponseStatus);
            errorContainer.showError(errorTextId);
        }
        loadingPage.setVisibility(View.GONE);
        loadingPage.startAnimation(animationFadeOut);
    }

    /**
     * Maps a status to a message resource. BAD_CREDENTIALS and BAD_ENVIRONMENT each get their own
     * string, and every other status, OK included, gets the UNKNOWN string.
     */
    static int errorText(LoginResponse.Status status) {
        switch (status) {
            case BAD_CREDENTIALS:
                return R.string.quatadex_login_error_BAD_CREDENTIALS;
            case BAD_ENVIRONMENT:
                return R.string.quatadex_login_error_BAD_ENVIRONMENT;
            default:
                return R.string.quatadex_login_error_UNKNOWN;
        }
    }

    /**
     * These Bundle keys are shared by saveState and restoreState, so renaming a key on only one
     * side loses that piece of state.
     */
    private static final String EMAIL_KEY = "email";
    private static final String PASSWORD_KEY = "password";
    private static final String EMAIL_FOCUS_KEY = "email_focus";
    private static final String PASSWORD_FOCUS_KEY = "password_focus";
    private static final String ERROR_KEY = "error";
    private static final String ERROR_BOX = "error_box";

    public void restoreState(Bundle savedInstanceState) {
        final Parcelable emailParcelable = savedInstanceState.getParcelable(EMAIL_KEY);
        emailEditText.onRestoreInstanceState(emailParcelable);

        final Parcelable passwordParcelable = savedInstanceState.getParcelable(PASSWORD_KEY);
        passwordEditText.onRestoreInstanceState(passwordParcelable);

        // If both flags were saved as true, the password field requests focus last and keeps it.
        final boolean emailFocus = savedInstanceState.getBoolean(EMAIL_FOCUS_KEY);
        if (emailFocus) {
            emailEditText.requestFocus();
        }

        final boolean passwordFocus = savedInstanceState.getBoolean(PASSWORD_FOCUS_KEY);
        if (passwordFocus) {
            passwordEditText.requestFocus();
        }

        // A missing ERROR_KEY gives -1, which skips the error box. A missing ERROR_BOX reads as 0,
        // the value of View.VISIBLE, so in that case only errorTextId decides. The animation-free
        // call puts the box straight back as it was.
        errorTextId = savedInstanceState.getInt(ERROR_KEY, -1);
        final int errorBoxVisibility = savedInstanceState.getInt(ERROR_BOX);
        if (errorBoxVisibility == View.VISIBLE && errorTextId != -1) {
            errorContainer.showErrorWithoutAnimation(errorTextId);
        }
    }

    public Bundle saveState() {
        final Bundle bundle = new Bundle();

        bundle.putParcelable(EMAIL_KEY, emailEditText.onSaveInstanceState());
        bundle.putParcelable(PASSWORD_KEY, passwordEditText.onSaveInstanceState());

        bundle.putBoolean(EMAIL_FOCUS_KEY, emailEditText.hasFocus());
        bundle.putBoolean(PASSWORD_FOCUS_KEY, passwordEditText.hasFocus());

        bundle.putInt(ERROR_KEY, errorTextId);
        // Storing the box's visibility means restoreState shows the error again only if the box
        // was VISIBLE at save time, not after the user had closed it.
        bundle.putInt(ERROR_BOX, errorContainer.getVisibility());
        return bundle;
    }

    public void setLoginInterface(LoginDialogInterface loginInterface) {
        this.loginInterface = loginInterface;
    }
}
