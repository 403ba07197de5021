/*
 * Turns shake handling off through QuataDex.setShakeStatus, using the listener's context, then
 * cancels the dialog. Both steps sit between the NBSEventTraceEngine click enter and exit calls.
 */
package com.quatadex.android.util;

import android.app.AlertDialog;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.quatadex.android.QuataDex;

@NBSInstrumented
class ShakeDisableClickListener implements View.OnClickListener {

    final DeviceShakenListener listener;
    final AlertDialog dialog;

    ShakeDisableClickListener(final DeviceShakenListener listener, final AlertDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override public void onClick(final View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        // The context comes from the DeviceShakenListener, since that listener is the only context
        // holder this class has.
        QuataDex.setShakeStatus(listener.mContext, false);
        dialog.cancel();
        NBSEventTraceEngine.onClickEventExit();
    }
}
