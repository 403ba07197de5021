/*
 * When the dialog is cancelled, for example with the back key, this stores a ret_code 1006
 * user-cancellation result on the shared PayInfo and finishes the hosting activity, which the
 * context must be.
 */
package com.zenbevio.secure.widget.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import com.zenbevio.secure.model.PayResult;

class PaySelectSmsCancelListener implements DialogInterface.OnCancelListener {
    final PaySelectSmsDialog dialog;

    PaySelectSmsCancelListener(PaySelectSmsDialog paySelectSmsDialog) {
        this.dialog = paySelectSmsDialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.dialog.mPayInfo
                .setPayResult(new PayResult(
                        "{'ret_code':'1006','ret_msg':'用户中途取消支付操作'}"));
        ((Activity) this.dialog.mContext).finish();
    }
}
