/*
 * Shows one test cycle's name in an inflated row; the label is found once after inflation and
 * rewritten on each setTestCycle call.
 */
package com.quatadex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatadex.android.R;
import com.quatadex.android.session.TestCycle;

/**
 * One test cycle row, showing the cycle's name.
 */
public class TestCycleAdapterRow extends LinearLayout {

    TextView testCycleName;

    public TestCycleAdapterRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children exist only once inflation ends, so setTestCycle must not run before this point
        // or it finds the field null.
        testCycleName = (TextView) findViewById(R.id.quatadex_testcycle_name);
    }

    public void setTestCycle(TestCycle testCycle) {
        testCycleName.setText(testCycle.getName());
    }
}
