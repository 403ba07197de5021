package com.zenbevio.secure.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenbevio.secure.activity.BaseActivity;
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
        dialog.dismiss();
        ((Activity) context).finish();
    }

    @Override
    public void onFailure(PayResult payResult, String retCode, String retMsg) {
        payInfo.setPayResult(payResult);
        Intent intent = new Intent(context, BaseActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("PAY_RESULT_FAILURE", payResult);
        intent.putExtra("PAY_RESULT_RETCODE", retCode);
        intent.putExtra("PAY_RESULT_RETMSG", retMsg);
        intent.putExtra("activity_proxy", "PayFailure");
        intent.putExtras(bundle);
        context.startActivity(intent);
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
