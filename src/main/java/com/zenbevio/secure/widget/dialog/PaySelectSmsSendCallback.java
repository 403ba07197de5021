/*
 * Handles the result of an SMS-code send request issued by PaySelectSmsDialog. When the code is
 * sent, it shows the sent-to hint with the given phone. On failure it stops the countdown,
 * re-enables the send button and shows the message as a toast. Error 700315 also stops the
 * countdown and then goes to the phone change. A need-more-info reply opens CompletePayInfoDialog,
 * whose outcome PaySelectSmsSendCompleteListener handles, and onSuccess and onMessage do nothing
 * here.
 */
package com.zenbevio.secure.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.zenbevio.secure.model.BankCard;
import com.zenbevio.secure.model.PayInfo;
import com.zenbevio.secure.model.PayResult;
import com.zenbevio.secure.task.BasePayTask;
import com.zenbevio.secure.ui.Res;
import com.zenbevio.secure.util.Utils;

import java.util.Locale;

import org.json.JSONObject;

/**
 * 发送验证码结束 回调
 */
class PaySelectSmsSendCallback extends BasePayTask {
    final PaySelectSmsDialog dialog;
    /**
     * Phone text shown in the sent hint; it is kept so the completion listener can reuse it.
     */
    final String phone;

    PaySelectSmsSendCallback(PaySelectSmsDialog paySelectSmsDialog, Context context, PayInfo payInfo,
                             BankCard bankCard, int type, String phone) {
        super(context, payInfo, bankCard, type);
        this.dialog = paySelectSmsDialog;
        this.phone = phone;
    }

    /**
     * 清空验证码
     */
    @Override
    public void onResetInput() {
        this.dialog.mAuthCodeEdit.setText("");

    }

    @Override
    public void onSuccess(PayResult payResult) {
    }

    /**
     * 发送失败
     */
    @Override
    public void onFailure(PayResult payResult, String retCode, String retMsg) {
        // Only a running countdown is finished; the button is then reset by hand to the plain send
        // label.
        if (!this.dialog.mTimeCount.isFinish()) {
            this.dialog.mTimeCount.finish();
        }
        this.dialog.mSendSms.setEnabled(true);
        this.dialog.mSendSms.setText(Res.Strings.send_sms);
        Utils.showToast(context, retMsg,
                Toast.LENGTH_SHORT);
    }

    @Override
    public void onMessage(String prompt) {
    }

    @Override
    public void onErrorResponse(JSONObject response, String retCode, String retMsg) {
        if ("700315".equals(retCode)) {// 手机号错误,
            // 如果在倒计时过程中,跳转修改手机号页面即需要停止倒计时
            if (!this.dialog.mTimeCount.isFinish()) {
                this.dialog.mTimeCount.finish();
            }
            dialog.gotoModifyPhoneNum(retMsg);
        } else {
            super.onErrorResponse(response, retCode, retMsg);
        }
    }

    /**
     * 发送验证码成功
     */
    @Override
    public void onSmsSent() {
        this.dialog.mSmsSendInfo.setVisibility(View.VISIBLE);
        this.dialog.mSmsSendInfo.setText(String.format(Locale.getDefault(),
                Res.Strings.sms_sent_info, this.phone));
    }

    /**
     * 需要补充信息
     */
    @Override
    public void onNeedCompleteInfo(JSONObject response) {
        // Unlike the pay callback, this one does not dismiss the SMS dialog, so the countdown
        // keeps running until the completion listener acts.
        dialog.mCompletePayInfoDialog = new CompletePayInfoDialog(
                this.context, this.payInfo, dialog.mSelectBankCard,
                this.payInfo.getBasicInfo().typePasswd, "",
                response.optString("add_pay_para"));
        this.dialog.mCompletePayInfoDialog.show();
        dialog.mCompletePayInfoDialog.setCompleteListener(new PaySelectSmsSendCompleteListener(this));
    }
}
