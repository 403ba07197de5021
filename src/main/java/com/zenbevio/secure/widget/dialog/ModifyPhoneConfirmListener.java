/*
 * Click handler for the change-phone prompt's confirm button. When the dialog has a card, it
 * closes the prompt and opens the phone-change screen through the base activity, with the card
 * passed as an extra.
 */
package com.zenbevio.secure.widget.dialog;

import android.content.Intent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.zenbevio.secure.activity.BaseActivity;
import com.zenbevio.secure.util.Utils;

/**
 * 跳转到修改手机号界面
 */
@NBSInstrumented
class ModifyPhoneConfirmListener implements View.OnClickListener {
    final PaySmsDialogPreCard dialog;

    ModifyPhoneConfirmListener(PaySmsDialogPreCard paySmsDialogPreCard) {
        this.dialog = paySmsDialogPreCard;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // With no card, the click does nothing beyond its trace calls, and the prompt stays open.
        if (dialog.mBankCard != null) {
            Utils.dismissDialog(dialog.mMessage);
            // Request code 6 is both the key the dialog registers under and the code the screen is
            // started with; the two must match for the result to reach the dialog's
            // onActivityResult.
            Intent intent = new Intent(dialog.mContext, BaseActivity.class);
            intent.putExtra("activity_proxy", "ModifyPhoneNum");
            intent.putExtra("intent_extra_bank_card", dialog.mBankCard);
            ((BaseActivity) dialog.mContext).addActivityResultListener(6, dialog);
            ((BaseActivity) dialog.mContext).startActivityForResult(intent, 6);
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
