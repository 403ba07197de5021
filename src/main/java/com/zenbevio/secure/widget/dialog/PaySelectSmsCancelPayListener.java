/*
 * Cancel-button handler: it dismisses the owning dialog, stores a ret_code 1006 user-cancellation
 * result on the PayInfo, and finishes the hosting activity.
 */
package com.zenbevio.secure.widget.dialog;

import android.app.Activity;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.zenbevio.secure.model.PayResult;

@NBSInstrumented
class PaySelectSmsCancelPayListener implements View.OnClickListener {
    final PaySelectSmsDialog dialog;

    PaySelectSmsCancelPayListener(PaySelectSmsDialog paySelectSmsDialog) {
        this.dialog = paySelectSmsDialog;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        dialog.dismiss();
        // The result is set before finish(), so it is already on PayInfo when the activity starts
        // closing.
        dialog.mPayInfo
                .setPayResult(new PayResult(
                        "{'ret_code':'1006','ret_msg':'用户中途取消支付操作'}"));
        ((Activity) dialog.mContext).finish();
        NBSEventTraceEngine.onClickEventExit();
    }
}
