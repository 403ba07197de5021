/*
 * A list adapter that shows each TestCycle in the given list as a row, and uses each cycle's own
 * id as the row's item id.
 */
package com.quatadex.android.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quatadex.android.R;
import com.quatadex.android.session.TestCycle;

import java.util.List;

public class TestCycleListAdapter extends BaseAdapter {
    private static final String TAG = TestCycleListAdapter.class.getSimpleName();

    private final LayoutInflater layoutInflater;

    /**
     * This is a raw List, so every element must be a TestCycle, or the casts below throw
     * ClassCastException.
     */
    private List cycles;

    public TestCycleListAdapter(Context context, List cycles) {
        this.layoutInflater = LayoutInflater.from(context);
        this.cycles = cycles;
    }

    @Override
    public int getCount() {
        return cycles.size();
    }

    @Override
    public Object getItem(int i) {
        return cycles.get(i);
    }

    @Override
    public long getItemId(int i) {
        return ((TestCycle)cycles.get(i)).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TestCycleAdapterRow testCycleAdapterRow;

        // A new row is inflated only when the list has none to recycle. Otherwise the recycled row
        // is given the new cycle, so it shows whatever setTestCycle sets.
        if (convertView == null) {
            // attachToRoot is false because the list attaches the returned row itself.
            testCycleAdapterRow = (TestCycleAdapterRow) layoutInflater.inflate(R.layout.quatadex_testcycle, parent, false);
        } else {
            testCycleAdapterRow = (TestCycleAdapterRow) convertView;
        }

        testCycleAdapterRow.setTestCycle((TestCycle)cycles.get(position));
        return testCycleAdapterRow;
    }
}
