/*
 * Pay-button handler that forwards each click to PaySmsDialog.doPay between the trace engine's
 * enter and exit calls, so the pay logic stays in the dialog.
 */
package com.zenbevio.secure.widget.dialog;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 支付点击事件
 */
@NBSInstrumented
class PaySmsPayClickListener implements View.OnClickListener{
    final PaySmsDialog dialog;

    PaySmsPayClickListener(PaySmsDialog paySmsDialog) {
        this.dialog = paySmsDialog;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        dialog.doPay();
        NBSEventTraceEngine.onClickEventExit();
    }
}
