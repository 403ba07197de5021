/*
 * Pays as soon as the code field reports its input complete, by calling the pre-card dialog's
 * doPay.
 */
package com.zenbevio.secure.widget.dialog;

import com.zenbevio.secure.widget.AuthCodeEditView;

/**
 * 验证码输入完成，完成支付
 */
class PreCardAuthCompleteListener implements AuthCodeEditView.AuthCodeCompleteListener {
    final PaySmsDialogPreCard dialog;

    PreCardAuthCompleteListener(PaySmsDialogPreCard paySmsDialogPreCard) {
        this.dialog = paySmsDialogPreCard;
    }

    @Override
    public void OnAction() {
        dialog.doPay();
    }
}
