/*
 * Drives the owning dialog's send button from the countdown. Each tick disables the button and
 * shows the whole seconds left: 45300 ms shows 45, because integer division truncates. On finish
 * the button is enabled again with the send label.
 */
package com.zenbevio.secure.widget.dialog;

import com.zenbevio.secure.ui.Res;
import com.zenbevio.secure.widget.SendSmsTimeCount;

import java.util.Locale;

class PaySelectSmsTimeTickListener implements SendSmsTimeCount.OnTimeTick {
    final PaySelectSmsDialog dialog;

    PaySelectSmsTimeTickListener(PaySelectSmsDialog paySelectSmsDialog) {
        this.dialog = paySelectSmsDialog;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        dialog.mSendSms.setEnabled(false);
        dialog.mSendSms.setText(String.format(Locale.getDefault(),
                Res.Strings.resend_countdown,
                millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
        dialog.mSendSms.setEnabled(true);
        dialog.mSendSms.setText(Res.Strings.send_sms);
    }
}
