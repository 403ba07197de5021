/*
 * Resend-button handler: it makes the code field focusable first, because requestFocus has no
 * effect on a view that cannot take focus, then focuses it and asks the owning dialog to send a
 * new SMS code.
 */
package com.zenbevio.secure.widget.dialog;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 重新发送验证码
 */
@NBSInstrumented
class PaySelectSmsResendListener implements View.OnClickListener {
    final PaySelectSmsDialog dialog;

    PaySelectSmsResendListener(PaySelectSmsDialog paySelectSmsDialog) {
        this.dialog = paySelectSmsDialog;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        dialog.mAuthCodeEdit.setFocusable(true);
        dialog.mAuthCodeEdit.requestFocus();
        dialog.sendSms();
        NBSEventTraceEngine.onClickEventExit();
    }
}
