/*
 * Handles a click by dismissing the dialog only when its dismissOnClickOutside flag is set. The
 * dialog's onDismissListener, if any, is notified before dismiss() runs, and the trace enter and
 * exit calls bracket the whole handler.
 */
package com.quatadex.android.dialog;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class DismissOnClickListener implements View.OnClickListener {
    final QuataDexDialog dialog;

    DismissOnClickListener(QuataDexDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (dialog.dismissOnClickOutside) {
            if (dialog.onDismissListener != null) {
                dialog.onDismissListener.onDismiss();
            }
            dialog.dismiss();
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
