/*
 * Click handler for the change-phone prompt's cancel button. It shows the pay dialog's main window
 * again and dismisses the prompt.
 */
package com.zenbevio.secure.widget.dialog;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.zenbevio.secure.util.Utils;

@NBSInstrumented
class ModifyPhoneCancelListener implements View.OnClickListener {
    final PaySmsDialogPreCard dialog;

    ModifyPhoneCancelListener(PaySmsDialogPreCard paySmsDialogPreCard) {
        this.dialog = paySmsDialogPreCard;
    }

    @Override
    public void onClick(View v) {
        // The trace engine's enter and exit calls bracket the click, so the dialog work stays
        // between them.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        Utils.showDialog(dialog.mBaseDialog);
        Utils.dismissDialog(dialog.mMessage);
        NBSEventTraceEngine.onClickEventExit();
    }
}
