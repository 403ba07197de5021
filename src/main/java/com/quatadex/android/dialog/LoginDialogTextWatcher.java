/*
 * Keeps a login button enabled only while both an email field and a password field hold text,
 * checking again on every text change in either field.
 */
package com.quatadex.android.dialog;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

public class LoginDialogTextWatcher implements TextWatcher {

    private EditText emailEditText;
    private EditText passwordEditText;

    private Button loginBtn;

    public LoginDialogTextWatcher(EditText emailEditText, EditText passwordEditText, Button loginBtn) {
        this.emailEditText = emailEditText;
        this.passwordEditText = passwordEditText;
        this.loginBtn = loginBtn;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Both fields are read instead of charSequence, so the same instance can be registered on
        // both. For example, email "a" with an empty password disables the button, and typing one
        // password character enables it.
        boolean isEmailFilled = !TextUtils.isEmpty(emailEditText.getText());
        boolean isPasswordFilled = !TextUtils.isEmpty(passwordEditText.getText());

        loginBtn.setEnabled(isEmailFilled && isPasswordFilled);
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
