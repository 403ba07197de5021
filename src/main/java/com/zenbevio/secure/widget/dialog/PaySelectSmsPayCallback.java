/*
 * Receives the outcome of a pay request made from PaySelectSmsDialog and decides the next UI step.
 * On success it stores the result, dismisses the dialog and finishes the activity. Error 700315
 * sends the user to change the phone number, and an SMS-sent outcome puts a fresh
 * PaySmsDialogPreCard for the selected card in place. A need-more-info outcome replaces the pay
 * dialog with CompletePayInfoDialog, whose completion PaySelectSmsPayCompleteListener handles.
 */
package com.zenbevio.secure.widget.dialog;

import android.app.Activity;
import android.content.Context;

import com.zenbevio.secure.model.BankCard;
import com.zenbevio.secure.model.PayInfo;
import com.zenbevio.secure.model.PayResult;
import com.zenbevio.secure.task.BasePayTask;
import com.zenbevio.secure.widget.SendSmsTimeCount;

import org.json.JSONObject;

/**
 * 支付回调
 */
class PaySelectSmsPayCallback extends BasePayTask {
    final PaySelectSmsDialog dialog;

    PaySelectSmsPayCallback(PaySelectSmsDialog paySelectSmsDialog, Context context, PayInfo payInfo,
                            BankCard bankCard, String loading) {
        super(context, payInfo, bankCard, loading);
        this.dialog = paySelectSmsDialog;
    }

    /**
     * 清空验证码
     */
    @Override
    public void onResetInput() {
        // Clears the code field so that a retry starts from an empty input.
        this.dialog.mAuthCodeEdit.setText("");
    }

    /**
     * 支付成功
     */
    @Override
    public void onSuccess(PayResult payResult) {
        // The result is stored before finish(), so it is on PayInfo when the activity closes.
        payInfo.setPayResult(payResult);
        this.dialog.dismiss();
        ((Activity) this.context).finish();
    }

    /**
     * 支付失败
     */
    @Override
    public void onFailure(PayResult payResult, String retCode, String retMsg) {
        // payResult is null when the pay server could not be reached.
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
            // Every other error code keeps the base task's handling.
            super.onErrorResponse(response, retCode, retMsg);
        }
    }

    @Override
    public void onSmsSent() {
        // Only one SMS dialog is kept: one that is showing is dismissed before it is replaced.
        if (this.dialog.mPaySmsDialog != null
                && this.dialog.mPaySmsDialog.isShowing()) {
            this.dialog.mPaySmsDialog.dismiss();
        }
        // Started after that dismiss (which finishes this countdown) and before the new dialog's
        // show(), which sends a code only when its countdown reports finished.
        SendSmsTimeCount.getTimeCount(
                3).start();
        dialog.mPaySmsDialog = new PaySmsDialogPreCard(this.context,
                this.payInfo, dialog.mSelectBankCard,
                this.payInfo.getBasicInfo().typePasswd, "");
        this.dialog.mPaySmsDialog.show();
    }

    /**
     * 需要补充支付信息
     */
    @Override
    public void onNeedCompleteInfo(JSONObject response) {
        this.dialog.dismiss();
        // The pay dialog is dismissed first, so the form is left alone on screen; it gets
        // typePasswd from basic info and an empty password.
        dialog.mCompletePayInfoDialog = new CompletePayInfoDialog(
                this.context, this.payInfo, dialog.mSelectBankCard,
                this.payInfo.getBasicInfo().typePasswd, "", response.optString("add_pay_para"));
        this.dialog.mCompletePayInfoDialog.show();
        dialog.mCompletePayInfoDialog
                .setCompleteListener(new PaySelectSmsPayCompleteListener(this));

    }
}
