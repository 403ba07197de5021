/*
 * Replaces the bank-card picker on each click: any earlier BankcardSelectDialog is dismissed, with
 * any exception ignored, and then a new one is built from the owning dialog's context, pay info
 * and selection listener and shown.
 */
package com.zenbevio.secure.widget.dialog;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 选择银行卡
 */
@NBSInstrumented
class PaySelectSmsBankcardListener implements View.OnClickListener {
    final PaySelectSmsDialog dialog;

    PaySelectSmsBankcardListener(PaySelectSmsDialog paySelectSmsDialog) {
        this.dialog = paySelectSmsDialog;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (dialog.mBankcardSelectDialog != null) {
            try {
                dialog.mBankcardSelectDialog.dismiss();
            } catch (Exception e) {
            }
        }
        // The new picker is stored back on the owning dialog so the next click can dismiss it.
        dialog.mBankcardSelectDialog = new BankcardSelectDialog(dialog.mContext,
                dialog.mPayInfo, dialog.mSelectListener);
        dialog.mBankcardSelectDialog.show();
        NBSEventTraceEngine.onClickEventExit();
    }
}
