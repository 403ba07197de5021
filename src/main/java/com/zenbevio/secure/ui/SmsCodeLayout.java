/*
 * Stacks a text line, an AuthCodeEditView and a send button vertically, giving each a fixed
 * Res.Ids id so a caller can look it up with findViewById. The send button gets only its text here
 * and no click listener.
 */
package com.zenbevio.secure.ui;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbevio.secure.widget.AuthCodeEditView;

/**
 * The SMS code block: the send info line, the code input and the send button.
 */
public class SmsCodeLayout extends LinearLayout {

    public SmsCodeLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        TextView info = new TextView(context);
        info.setId(Res.Ids.sms_send_info);
        addView(info);
        AuthCodeEditView edit = new AuthCodeEditView(context);
        edit.setId(Res.Ids.auth_code_edit);
        addView(edit);
        Button send = new Button(context);
        send.setId(Res.Ids.send_sms_button);
        send.setText(Res.Strings.send_sms);
        addView(send);
    }
}
