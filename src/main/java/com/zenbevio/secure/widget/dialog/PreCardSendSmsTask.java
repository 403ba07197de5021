/*
 * Code-sending task for the pre-card dialog. Success needs no action. Failure finishes the
 * countdown and shows the server message as a short toast. Error 700315 finishes it and opens the
 * change-phone prompt, a request for more info finishes it without a message, and other errors go
 * to the base handling.
 */
package com.zenbevio.secure.widget.dialog;

import android.content.Context;
import android.widget.Toast;

import com.zenbevio.secure.model.BankCard;
import com.zenbevio.secure.model.PayInfo;
import com.zenbevio.secure.model.PayResult;
import com.zenbevio.secure.task.BasePayTask;
import com.zenbevio.secure.util.Utils;

import org.json.JSONObject;

/**
 * 发送验证码
 */
class PreCardSendSmsTask extends BasePayTask {
    final PaySmsDialogPreCard dialog;

    PreCardSendSmsTask(PaySmsDialogPreCard paySmsDialogPreCard, Context context, PayInfo payInfo, BankCard bankCard,
                       int type) {
        // type goes to the base task unchanged; this class does not read it.
        super(context, payInfo, bankCard, type);
        this.dialog = paySmsDialogPreCard;
    }

    @Override
    public void onResetInput() {
        dialog.mAuthCodeEdit.setText("");
    }

    @Override
    public void onSuccess(PayResult payResult) {
    }

    /**
     * 发送失败: the countdown stops so the code can be asked for again.
     */
    @Override
    public void onFailure(PayResult payResult, String retCode, String retMsg) {
        dialog.mTimeCount.finish();
        Utils.showToast(context, retMsg, Toast.LENGTH_SHORT);
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onErrorResponse(JSONObject response, String retCode, String retMsg) {
        if ("700315".equals(retCode)) {// 手机号错误, 停止倒计时, 修改手机号
            dialog.mTimeCount.finish();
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
        // The countdown stops here too, but this task shows no prompt or message.
        dialog.mTimeCount.finish();
    }
}
