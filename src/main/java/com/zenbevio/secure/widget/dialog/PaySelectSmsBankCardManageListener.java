/*
 * Opens the bank-card management screen through the BaseActivity proxy and routes its result back
 * to the owning PaySelectSmsDialog under request code 7. The context must be a BaseActivity,
 * because it is cast both to register the result listener and to start the screen, and
 * registration happens before the launch.
 */
package com.zenbevio.secure.widget.dialog;

import android.content.Intent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.zenbevio.secure.activity.BaseActivity;

/**
 * 跳转到银行卡管理界面
 */
@NBSInstrumented
class PaySelectSmsBankCardManageListener implements View.OnClickListener {
    final PaySelectSmsDialog dialog;

    PaySelectSmsBankCardManageListener(PaySelectSmsDialog paySelectSmsDialog) {
        this.dialog = paySelectSmsDialog;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        Intent intent = new Intent(dialog.mContext, BaseActivity.class);
        intent.putExtra("activity_proxy", "BankCardManage");
        ((BaseActivity) dialog.mContext).addActivityResultListener(7, dialog);
        ((BaseActivity) dialog.mContext).startActivityForResult(intent,
                7);
        NBSEventTraceEngine.onClickEventExit();
    }
}
