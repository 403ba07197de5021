/*
 * Click handler for the title's left icon. It dismisses the pre-card SMS dialog between the trace
 * engine's click enter and exit calls.
 */
package com.zenbevio.secure.widget.dialog;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 标题左侧图标: 关闭
 */
@NBSInstrumented
class PreCardLeftIconListener implements View.OnClickListener {
    final PaySmsDialogPreCard dialog;

    PreCardLeftIconListener(PaySmsDialogPreCard paySmsDialogPreCard) {
        this.dialog = paySmsDialogPreCard;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        dialog.dismiss();
        NBSEventTraceEngine.onClickEventExit();
    }
}
