/*
 * Beta-build login dialog that hides anonymous login and adds a passcode-reset page. A
 * ViewAnimator switches between the login page and a second reset page. "Forgot passcode" moves
 * forward, while cancel, back and a successful reset move back. A reset request sends the entered
 * email to the identify response's regeneratePasscodeUrl through ResetPasscodeHandler, and the
 * outcome returns through resetPasscodeCallback. show() binds the views that the click, back and
 * state methods use. saveState and restoreState carry the page index and email text under the keys
 * "app" and "forgot".
 */
package com.quatadex.android.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.quatadex.android.R;
import com.quatadex.android.protocol.resetpasscode.ResetPasscodeHandler;
import com.quatadex.android.protocol.resetpasscode.ResetPasscodeResponse;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@NBSInstrumented
public class BetaPasswordLoginDialog extends PasswordLoginDialog implements View.OnClickListener,
        ResetPasscodeHandler.ResetPasscodeCallback {

    View anonymousLoginLayout;

    View cancelRequestBtn;

    EditText forgotPasscodeEmail;

    TextView forgotPasscodeTv;

    ViewAnimator forgotPasscodeViewAnimator;

    View requestNewPasscodeTv;

    ResetPasscodeHandler resetPasscodeHandler;

    public BetaPasswordLoginDialog(Context aContext) {
        super(aContext, R.layout.quatadex_beta_login_page);
        resetPasscodeHandler = new ResetPasscodeHandler(aContext);
    }

    @Override
    public void onBackPressed() {
        // On the reset page, back returns to the login page instead of running the base back
        // behaviour.
        if (forgotPasscodeViewAnimator.getDisplayedChild() == 1) {
            forgotPasscodeViewAnimator.showPrevious();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (v == forgotPasscodeTv) {
            forgotPasscodeViewAnimator.showNext();
        } else if (v == requestNewPasscodeTv) {
            // The callback is registered before each request, so the response reaches this dialog.
            // identifyResponse must already be set to supply the reset URL.
            resetPasscodeHandler.setResetPasscodeCallback(this);
            resetPasscodeHandler.resetPasscode(forgotPasscodeEmail.getText().toString(),
                    identifyResponse.getEndpoints().regeneratePasscodeUrl);
        } else if (v == cancelRequestBtn) {
            forgotPasscodeViewAnimator.showPrevious();
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void resetPasscodeCallback(ResetPasscodeResponse aResponse) {
        // On error the reset page stays open so the email can be corrected and sent again; on
        // success it returns to the login page.
        if (aResponse.error) {
            Toast.makeText(getContext(), R.string.quatadex_login_beta_get_passcode_failure,
                    Toast.LENGTH_SHORT).show();
        } else {
            forgotPasscodeViewAnimator.showPrevious();
            Toast.makeText(getContext(), R.string.quatadex_login_beta_get_passcode_success,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void restoreState(Bundle aBundle) {
        // The page index comes from lastBundle, while the email text comes from aBundle.
        int displayedChild = lastBundle.getInt("app");
        try {

            // Invokes ViewAnimator's private showOnly(index, false) to switch pages with animation
            // off. It then writes mWhichChild so that getDisplayedChild reports the restored
            // index. Any reflection failure is printed and restoring continues.
            Method m = ViewAnimator.class.getDeclaredMethod("showOnly",
                    new Class[]{
                            int.class, boolean.class
                    });
            m.setAccessible(true);
            m.invoke(forgotPasscodeViewAnimator, displayedChild, false);
            Field f = ViewAnimator.class.getDeclaredField("mWhichChild");
            f.setAccessible(true);
            f.setInt(forgotPasscodeViewAnimator, displayedChild);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        forgotPasscodeEmail.setText(aBundle.getString("forgot"));
        super.restoreState(aBundle);
    }

    @Override
    protected Bundle saveState() {
        Bundle state = super.saveState();
        // The index and email are stored alongside the base state that super.saveState() returns.
        int displayedChild = forgotPasscodeViewAnimator.getDisplayedChild();
        state.putInt("app", displayedChild);
        state.putString("forgot", forgotPasscodeEmail.getText().toString());
        return state;
    }

    @Override
    public void show() {
        super.show();
        // Views are looked up after super.show(); every method that uses these fields depends on
        // show() having run first.
        anonymousLoginLayout = findViewById(R.id.quatadex_login_anonymous_layout);
        forgotPasscodeTv = (TextView) findViewById(R.id.quatadex_login_forgot_passcode);
        forgotPasscodeViewAnimator = (ViewAnimator) findViewById(R.id.quatadex_login_page_animator);
        requestNewPasscodeTv = findViewById(R.id.quatadex_forgot_passcode_action);
        cancelRequestBtn = findViewById(R.id.quatadex_forgot_passcode_action_cancel);
        forgotPasscodeEmail = (EditText) findViewById(R.id.quatadex_forgot_passcode_edit);

        ((EditText) findViewById(R.id.quatadex_login_password_edit)).setHint(R.string.quatadex_login_beta_hint);

        anonymousLoginLayout.setVisibility(View.GONE);
        forgotPasscodeTv.setOnClickListener(this);
        requestNewPasscodeTv.setOnClickListener(this);
        cancelRequestBtn.setOnClickListener(this);
        // TextUtils.isEmpty is true for both null and "", so the forgot link appears only when a
        // reset URL exists.
        if (TextUtils.isEmpty(identifyResponse.getEndpoints().regeneratePasscodeUrl)) {
            forgotPasscodeTv.setVisibility(View.GONE);
        } else {
            forgotPasscodeTv.setVisibility(View.VISIBLE);
        }
    }
}
