/*
 * Send-button handler that forwards each click to PaySmsDialog.sendSms between the trace engine's
 * enter and exit calls, and does no focus handling of its own.
 */
package com.zenbevio.secure.widget.dialog;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 发送验证码点击事件
 */
@NBSInstrumented
class PaySmsSendClickListener implements View.OnClickListener{
    final PaySmsDialog dialog;

    PaySmsSendClickListener(PaySmsDialog paySmsDialog) {
        this.dialog = paySmsDialog;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        dialog.sendSms();
        NBSEventTraceEngine.onClickEventExit();
    }
}
