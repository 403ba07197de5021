/*
 * Click handler for the title's right icon. It calls the pre-card dialog's doPay between the trace
 * engine's click enter and exit calls.
 */
package com.zenbevio.secure.widget.dialog;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 标题右侧图标: 支付
 */
@NBSInstrumented
class PreCardRightIconListener implements View.OnClickListener {
    final PaySmsDialogPreCard dialog;

    PreCardRightIconListener(PaySmsDialogPreCard paySmsDialogPreCard) {
        this.dialog = paySmsDialogPreCard;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        dialog.doPay();
        NBSEventTraceEngine.onClickEventExit();
    }
}
