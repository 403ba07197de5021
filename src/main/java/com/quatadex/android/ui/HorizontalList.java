/*
 * A horizontal scroll view that builds every item of a screenshots adapter up front into one
 * horizontal row, instead of recycling views the way a list does. setAdapter throws away the old
 * row and builds a new one from the adapter.
 */
package com.quatadex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class HorizontalList extends HorizontalScrollView {

    public HorizontalList(Context context) {
        super(context);
    }

    public HorizontalList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(ScreenshotsAdapter adapter) {
        LinearLayout wrapperLayout = new LinearLayout(getContext());
        wrapperLayout.setOrientation(LinearLayout.HORIZONTAL);
        wrapperLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The adapter count is read on each pass, so the whole row is built from the item count at
        // the time of the call.
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView and a null parent make the adapter inflate a fresh, unattached
            // view for each item.
            View view = adapter.getView(i, null, null);
            view.setClickable(true);

            wrapperLayout.addView(view,
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }

        // The row is added with this view's own layout params.
        addView(wrapperLayout, getLayoutParams());
    }

    public void setAdapter(ScreenshotsAdapter screenshotsAdapter) {
        // Old views are removed first because a HorizontalScrollView throws if a second direct
        // child is added.
        removeAllViews();
        init(screenshotsAdapter);
    }
}
