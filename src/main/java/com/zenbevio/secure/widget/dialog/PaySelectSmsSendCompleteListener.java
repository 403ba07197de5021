/*
 * Handles the outcome of the extra-info form opened during an SMS send. On submit it refreshes the
 * sent hint, sets flag_addinfo to "1" and restarts the countdown. On cancel it resets the flag to
 * "0" and stops the countdown.
 */
package com.zenbevio.secure.widget.dialog;

import com.zenbevio.secure.ui.Res;

import java.util.Locale;

/**
 * 补充信息监听事件
 */
class PaySelectSmsSendCompleteListener implements CompletePayInfoDialog.CompleteSuccessListener {
    final PaySelectSmsSendCallback sendCallback;

    PaySelectSmsSendCompleteListener(PaySelectSmsSendCallback sendCallback) {
        this.sendCallback = sendCallback;
    }

    @Override
    public void onComplete() {
        this.sendCallback.dialog.mSmsSendInfo.setText(String
                .format(Locale.getDefault(),
                        Res.Strings.sms_sent_info,
                        sendCallback.phone));
        this.sendCallback.dialog.flag_addinfo = "1";
        // Calling finish and then start begins a full countdown again, even if one was already
        // running.
        this.sendCallback.dialog.mTimeCount.finish();
        this.sendCallback.dialog.mTimeCount.start();
    }

    @Override
    public void onCancel() {
        this.sendCallback.dialog.flag_addinfo = "0";
        this.sendCallback.dialog.mTimeCount.finish();
    }

}
