/*
 * Click listener that does nothing except the trace enter and exit calls, so a click on a view
 * using it has no effect on the dialog.
 */
package com.quatadex.android.dialog;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class EmptyClickListener implements View.OnClickListener {
    final QuataDexDialog dialog;

    EmptyClickListener(QuataDexDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        NBSEventTraceEngine.onClickEventExit();
    }
}
