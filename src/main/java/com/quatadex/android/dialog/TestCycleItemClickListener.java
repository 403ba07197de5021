/*
 * Applies the tapped list row as the active session's test cycle. The adapter item at the tapped
 * position is cast to TestCycle. A null item leaves the dialog open. Otherwise the cycle is set on
 * the session info, that info is written back through the session storage, and the dialog is
 * dismissed.
 */
package com.quatadex.android.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.quatadex.android.MyApplication;
import com.quatadex.android.session.TestCycle;

@NBSInstrumented
class TestCycleItemClickListener implements AdapterView.OnItemClickListener {
    final TestCycleDialog dialog;

    TestCycleItemClickListener(TestCycleDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSEventTraceEngine.onItemClickEnter(view, position, this);
        TestCycle testCycle = (TestCycle) parent.getAdapter().getItem(position);

        if (testCycle != null) {
            MyApplication.mClient.getActiveSession().getSessionInfo().setTestCycle(testCycle);
            MyApplication.mClient.getActiveSession().getStorage().updateSessionInfo(MyApplication.mClient.getActiveSession().getSessionInfo());
            dialog.dismiss();
        }
        NBSEventTraceEngine.onItemClickExit();
    }
}
