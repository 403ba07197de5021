/*
 * A numeric EditText that calls its completion listener when the text length becomes exactly the
 * cell count, which is 6 unless setCellMode gives it a digit string. The check runs after every
 * change, so deleting the last character and typing it again calls the listener again. Text pasted
 * past the count in one step never triggers it. updateSmsInfo changes only the hint.
 */
package com.zenbevio.secure.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.zenbevio.secure.ui.Res;

import java.util.Locale;

/**
 * The SMS code input: reports once as many characters as the cell mode asks for are entered.
 */
public class AuthCodeEditView extends EditText {
    private int mCells = 6;
    private AuthCodeCompleteListener mListener;

    public interface AuthCodeCompleteListener {
        void OnAction();
    }

    public AuthCodeEditView(Context context) {
        super(context);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // With no listener set, typing the full code does nothing.
                if (mListener != null && s.length() == mCells) {
                    mListener.OnAction();
                }
            }
        });
    }

    public void updateSmsInfo(String cardNo, String smsInfo) {
        setHint(String.format(Locale.getDefault(), Res.Strings.sms_code_hint, cardNo, smsInfo == null ? "" : smsInfo));
    }

    public void setAuthCodeCompleteListener(AuthCodeCompleteListener listener) {
        mListener = listener;
    }

    public void setCellMode(String cellMode) {
        // An empty, null or non-digit mode keeps the current count; "4" sets it to 4.
        if (!TextUtils.isEmpty(cellMode) && TextUtils.isDigitsOnly(cellMode)) {
            mCells = Integer.parseInt(cellMode);
        }
    }
}
