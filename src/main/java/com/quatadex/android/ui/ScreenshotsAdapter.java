/*
 * An adapter over the report's items for the problem screen's screenshot row. Each view shows one
 * item's screenshot and overlay, and shows the next arrow on every item except the last. No view
 * is ever reused; each getView call inflates a fresh one.
 */
package com.quatadex.android.ui;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quatadex.android.R;
import com.quatadex.android.messages.Report;

@SuppressLint("ViewHolder")
public class ScreenshotsAdapter extends BaseAdapter {

    final LayoutInflater inflater;
    final Report report;
    final ProblemActivity problemActivity;

    public ScreenshotsAdapter(ProblemActivity problemActivity, Report report) {
        this.problemActivity = problemActivity;
        this.report = report;
        inflater = LayoutInflater.from(problemActivity);
    }

    @Override
    public int getCount() {
        // The count is read live from report.reportItems, so it changes as items are added or
        // removed.
        return report.reportItems.size();
    }

    @Override
    public Object getItem(int position) {
        return report.reportItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports an id of 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With a non-null parent, inflate attaches the tile and returns the parent, so the cast
        // needs a null parent, as HorizontalList passes.
        ScreenshotElementView screenshotElementView = (ScreenshotElementView) inflater.inflate(R.layout.quatadex_screenshot_element, parent);
        screenshotElementView.setScreenshotPath(((Report.ReportItem) report.reportItems.get(position)).screenshotPath);
        screenshotElementView.setOverlayPath(((Report.ReportItem) report.reportItems.get(position)).overlayPath);
        // For example, with three items, positions 0 and 1 show the arrow and position 2 hides it.
        screenshotElementView.showNext(position != getCount() - 1);
        // A long press offers to delete the screenshot.
        screenshotElementView.setOnLongClickListener(problemActivity);
        return screenshotElementView;
    }
}
