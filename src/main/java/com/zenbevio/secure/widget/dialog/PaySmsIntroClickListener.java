/*
 * Opens the PayIntro screen through the BaseActivity proxy when clicked. It uses startActivity
 * without a request code, so PaySmsDialog is not told when the screen closes.
 */
package com.zenbevio.secure.widget.dialog;

import android.content.Intent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.zenbevio.secure.activity.BaseActivity;

/**
 * 显示产品介绍界面监听
 */
@NBSInstrumented
class PaySmsIntroClickListener implements View.OnClickListener{
    final PaySmsDialog dialog;

    PaySmsIntroClickListener(PaySmsDialog paySmsDialog) {
        this.dialog = paySmsDialog;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        Intent intent = new Intent(dialog.mContext, BaseActivity.class);
        intent.putExtra("activity_proxy", "PayIntro");
        dialog.mContext.startActivity(intent);
        NBSEventTraceEngine.onClickEventExit();
    }
}
