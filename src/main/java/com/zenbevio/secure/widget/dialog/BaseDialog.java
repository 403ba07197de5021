/*
 * Builds a dialog in code without a window title. Its root is a vertical layout whose first child
 * is a bar holding a left icon, a title that fills the remaining width and a right icon. Callers
 * set the title and icons with their click listeners, then add content under the bar with view,
 * each call appending a further child.
 */
package com.zenbevio.secure.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog with a title bar (left icon, title, right icon) above a content view.
 */
public class BaseDialog extends Dialog {
    private final LinearLayout mRoot;
    private final ImageView mLeftIcon;
    private final TextView mTitle;
    private final ImageView mRightIcon;

    public BaseDialog(Context context) {
        super(context);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mRoot = new LinearLayout(context);
        mRoot.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        mLeftIcon = new ImageView(context);
        mTitle = new TextView(context);
        mRightIcon = new ImageView(context);
        bar.addView(mLeftIcon);
        // Width 0 with weight 1 makes the title take whatever space the two icons leave.
        bar.addView(mTitle, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(mRightIcon);
        mRoot.addView(bar);
        setContentView(mRoot);
    }

    public void title(String title) {
        mTitle.setText(title);
    }

    /**
     * An icon left of the title text; 0 for none.
     */
    public void titleIcon(int resId) {
        // Only the start drawable is set, so an earlier icon is replaced, and 0 clears it.
        mTitle.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    public void titleLeftIcon(Drawable icon, View.OnClickListener listener) {
        mLeftIcon.setImageDrawable(icon);
        mLeftIcon.setOnClickListener(listener);
    }

    public void titleRightIcon(Drawable icon, View.OnClickListener listener) {
        mRightIcon.setImageDrawable(icon);
        mRightIcon.setOnClickListener(listener);
    }

    public void view(View view) {
        mRoot.addView(view);
    }
}
