/*
 * Click handler that closes the sign-code dialog and starts the base activity with the IdCheck
 * proxy under request code 1.
 */
package com.zenbevio.secure.widget.dialog;

import android.content.Intent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.zenbevio.secure.activity.BaseActivity;

/**
 * 设置签约码: first the ID check (request 1), whose result leads to the pattern lock.
 */
@NBSInstrumented
class SetSignCodeConfirmListener implements View.OnClickListener {
    final SetSignCodeDialog dialog;

    SetSignCodeConfirmListener(SetSignCodeDialog setSignCodeDialog) {
        this.dialog = setSignCodeDialog;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        dialog.dismiss();
        Intent intent = new Intent(dialog.mContext, BaseActivity.class);
        intent.putExtra("activity_proxy", "IdCheck");
        // The dialog's context is used directly as the activity, so the result of request 1 comes
        // back to it.
        dialog.mContext.startActivityForResult(intent, 1);
        NBSEventTraceEngine.onClickEventExit();
    }
}
