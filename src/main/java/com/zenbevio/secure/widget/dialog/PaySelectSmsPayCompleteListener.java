/*
 * Handles the outcome of the extra-info form raised by a pay attempt. On submit it opens a fresh
 * PaySmsDialogPreCard for the selected card and marks it as complete. On cancel it resets the pay
 * dialog's flag.
 */
package com.zenbevio.secure.widget.dialog;

import com.zenbevio.secure.widget.SendSmsTimeCount;

/**
 * 补充信息监听 提交成功
 */
class PaySelectSmsPayCompleteListener implements CompletePayInfoDialog.CompleteSuccessListener {
    final PaySelectSmsPayCallback payCallback;

    PaySelectSmsPayCompleteListener(PaySelectSmsPayCallback payCallback) {
        this.payCallback = payCallback;
    }

    @Override
    public void onComplete() {
        // Same steps as onSmsSent, then the flag is set on the new SMS dialog, whose resends
        // carry it.
        if (this.payCallback.dialog.mPaySmsDialog != null
                && this.payCallback.dialog.mPaySmsDialog.isShowing()) {
            this.payCallback.dialog.mPaySmsDialog.dismiss();
        }
        SendSmsTimeCount.getTimeCount(
                3).start();
        this.payCallback.dialog.mPaySmsDialog = new PaySmsDialogPreCard(
                this.payCallback.context, this.payCallback.payInfo, this.payCallback.dialog.mSelectBankCard,
                this.payCallback.payInfo.getBasicInfo().typePasswd, "");
        this.payCallback.dialog.mPaySmsDialog.show();
        this.payCallback.dialog.mPaySmsDialog.setCompleteStatus("1");
    }

    @Override
    public void onCancel() {
        // Cancelling resets the pay dialog's flag_addinfo to "0", the same default that
        // PaySmsDialogPreCard starts with.
        this.payCallback.dialog.flag_addinfo = "0";
    }
}
