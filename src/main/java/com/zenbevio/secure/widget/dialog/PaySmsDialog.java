package com.zenbevio.secure.widget.dialog;

import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.zenbevio.secure.model.BankCard;
import com.zenbevio.secure.model.PayInfo;
import com.zenbevio.secure.ui.Res;

/**
 * 支付发送短信验证码window: the SMS dialog that the intro, pay and send click listeners act on.
 */
public class PaySmsDialog extends PaySmsDialogPreCard {

    public PaySmsDialog(Context context, PayInfo payInfo, BankCard bankCard) {
        super(context, payInfo, bankCard, null, "");
    }

    /**
     * Below the SMS code block: the intro link and the pay button; the send button sends too.
     */
    @Override
    void initDialog() {
        super.initDialog();
        mSendSms.setOnClickListener(new PaySmsSendClickListener(this));
        TextView intro = new TextView(mContext);
        intro.setText(Res.Strings.pay_intro_link);
        intro.setOnClickListener(new PaySmsIntroClickListener(this));
        mBaseDialog.view(intro);
        Button pay = new Button(mContext);
        pay.setText(Res.Strings.pay);
        pay.setOnClickListener(new PaySmsPayClickListener(this));
        mBaseDialog.view(pay);
    }
}
