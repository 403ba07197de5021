/*
 * Closes the message dialog and brings the main pay dialog back: the base dialog is shown again
 * and mMessage is dismissed, both through Utils helpers, and the trace engine's enter and exit
 * calls surround the body.
 */
package com.zenbevio.secure.widget.dialog;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.zenbevio.secure.util.Utils;

@NBSInstrumented
class PaySelectSmsCloseListener implements View.OnClickListener {
    final PaySelectSmsDialog dialog;

    PaySelectSmsCloseListener(PaySelectSmsDialog paySelectSmsDialog) {
        this.dialog = paySelectSmsDialog;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        Utils.showDialog(dialog.mBaseDialog);
        Utils.dismissDialog(dialog.mMessage);
        NBSEventTraceEngine.onClickEventExit();
    }
}
