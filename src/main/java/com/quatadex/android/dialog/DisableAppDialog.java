/*
 * Blocking alert for a disabled build: back and outside taps do not dismiss it, and its only
 * button kills the app's own process.
 */
package com.quatadex.android.dialog;

import android.content.Context;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.quatadex.android.R;

@NBSInstrumented
public class DisableAppDialog extends AlertDialog implements View.OnClickListener {
    public DisableAppDialog(Context aContext) {
        super(aContext);
        setTitleText(R.string.quatadex_disabled_build_title);
        setBodyText(R.string.quatadex_disabled_build_body);
        // Passing this as the listener routes the button tap to onClick below.
        setPositiveButton(R.string.quatadex_disabled_build_kill_button, this);
        setDismissOnBack(false);
        setDismissOnClickOutside(false);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        android.os.Process.killProcess(android.os.Process.myPid());
        NBSEventTraceEngine.onClickEventExit();
    }
}
