package com.zenbevio.secure.widget.dialog;

import android.content.DialogInterface;

import com.zenbevio.secure.model.PayResult;

/**
 * Declining the sign code ends the pay as cancelled by the user.
 */
class SetSignCodeCancelListener implements DialogInterface.OnCancelListener {
    final SetSignCodeDialog dialog;

    SetSignCodeCancelListener(SetSignCodeDialog setSignCodeDialog) {
        this.dialog = setSignCodeDialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.dialog.mPayInfo.setPayResult(new PayResult("{'ret_code':'1006','ret_msg':'用户中途取消支付操作'}"));
        this.dialog.mContext.finish();
    }
}
