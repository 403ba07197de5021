package com.zenbevio.secure.widget.dialog;

import android.content.Context;

import com.zenbevio.secure.model.BankCard;
import com.zenbevio.secure.model.PayInfo;

/**
 * 支付发送短信验证码window: the SMS dialog that the intro, pay and send click listeners act on.
 */
class PaySmsDialog extends PaySmsDialogPreCard {

    PaySmsDialog(Context context, PayInfo payInfo, BankCard bankCard) {
        super(context, payInfo, bankCard, null, "");
    }
}
