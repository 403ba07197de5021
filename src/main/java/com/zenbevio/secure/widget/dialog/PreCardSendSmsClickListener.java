/*
 * Click handler for the send-code button. It calls the pre-card dialog's sendSms between the trace
 * engine's click enter and exit calls.
 */
package com.zenbevio.secure.widget.dialog;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 发送验证码
 */
@NBSInstrumented
class PreCardSendSmsClickListener implements View.OnClickListener {
    final PaySmsDialogPreCard dialog;

    PreCardSendSmsClickListener(PaySmsDialogPreCard paySmsDialogPreCard) {
        this.dialog = paySmsDialogPreCard;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        dialog.sendSms();
        NBSEventTraceEngine.onClickEventExit();
    }
}
