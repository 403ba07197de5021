/*
 * Uses the number typed into the dialog's cycle field as the active session's test cycle. The text
 * is parsed as an int, and a TestCycle with that id and an empty name goes into the session info.
 * The info is then saved through storage and the dialog closes; for "42" the cycle id is 42.
 */
package com.quatadex.android.dialog;

import android.view.View;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.quatadex.android.MyApplication;
import com.quatadex.android.log.LibLog;
import com.quatadex.android.session.TestCycle;

@NBSInstrumented
class TestCycleSelectClickListener implements View.OnClickListener {
    final TestCycleDialog dialog;

    TestCycleSelectClickListener(TestCycleDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        LibLog.i(TestCycleDialog.TAG, "Select button tapped");
        try {
            Integer.parseInt(this.dialog.etxCycleId.getText().toString());
            MyApplication.mClient.getActiveSession().getSessionInfo().setTestCycle(new TestCycle(Integer.parseInt(this.dialog.etxCycleId.getText().toString()), ""));
            MyApplication.mClient.getActiveSession().getStorage().updateSessionInfo(MyApplication.mClient.getActiveSession().getSessionInfo());
            this.dialog.dismiss();
        } catch (Exception e) {
            // Any exception lands here and leaves the dialog open, including an empty or
            // non-numeric field such as "" or "abc" and a failure in the session or storage calls.
            Toast.makeText(this.dialog.getContext(), "please select test cycle", Toast.LENGTH_SHORT).show();
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
