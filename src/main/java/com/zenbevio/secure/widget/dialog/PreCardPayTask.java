/*
 * Pay task for the pre-card SMS dialog. It clears the code field when input must be reset, shows
 * failures through the base task's display, and ignores messages, SMS-sent and complete-info
 * events. Success stores the result on the pay info and closes both the dialog and the hosting
 * activity. Error code 700315 sends the user to the change-phone prompt; every other error goes to
 * the base handling.
 */
package com.zenbevio.secure.widget.dialog;

import android.app.Activity;
import android.content.Context;

import com.zenbevio.secure.model.BankCard;
import com.zenbevio.secure.model.PayInfo;
import com.zenbevio.secure.model.PayResult;
import com.zenbevio.secure.task.BasePayTask;

import org.json.JSONObject;

/**
 * 支付 (with the SMS code)
 */
class PreCardPayTask extends BasePayTask {
    final PaySmsDialogPreCard dialog;

    PreCardPayTask(PaySmsDialogPreCard paySmsDialogPreCard, Context context, PayInfo payInfo, BankCard bankCard,
                   String loading) {
        super(context, payInfo, bankCard, loading);
        this.dialog = paySmsDialogPreCard;
    }

    @Override
    public void onResetInput() {
        dialog.mAuthCodeEdit.setText("");
    }

    /**
     * 支付成功: the result goes to the host, the pay screen closes.
     */
    @Override
    public void onSuccess(PayResult payResult) {
        payInfo.setPayResult(payResult);
        // The dialog is dismissed before the activity finishes; context must be an Activity, or
        // the cast throws.
        dialog.dismiss();
        ((Activity) context).finish();
    }

    @Override
    public void onFailure(PayResult payResult, String retCode, String retMsg) {
        showPayFailure(payResult, retCode, retMsg);
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onErrorResponse(JSONObject response, String retCode, String retMsg) {
        if ("700315".equals(retCode)) {// 手机号错误, 需要修改
            dialog.gotoModifyPhoneNum(retMsg);
        } else {
            super.onErrorResponse(response, retCode, retMsg);
        }
    }

    @Override
    public void onSmsSent() {
    }

    @Override
    public void onNeedCompleteInfo(JSONObject response) {
    }
}
