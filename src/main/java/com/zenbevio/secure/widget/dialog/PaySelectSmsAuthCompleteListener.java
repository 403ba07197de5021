/*
 * Connects the code input's completion event to PaySelectSmsDialog.doPay, so completing the
 * verification code starts payment without a button press.
 */
package com.zenbevio.secure.widget.dialog;

import com.zenbevio.secure.widget.AuthCodeEditView;

/**
 * 验证码输入完成，完成支付
 */
class PaySelectSmsAuthCompleteListener implements AuthCodeEditView.AuthCodeCompleteListener {
    final PaySelectSmsDialog dialog;

    PaySelectSmsAuthCompleteListener(PaySelectSmsDialog paySelectSmsDialog) {
        this.dialog = paySelectSmsDialog;
    }

    @Override
    public void OnAction() {
        dialog.doPay();
    }
}
