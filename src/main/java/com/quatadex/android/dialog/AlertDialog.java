/*
 * Generic alert on the quatadex_dialog_generic layout with an optional title, body and two
 * optional buttons. attachViews hides all four views. Each setter records its resource id, and for
 * buttons its listener, then writes the text and reveals the view. show() replays every setter
 * whose stored id is positive, so settings made earlier are applied to the views present after the
 * base show.
 */
package com.quatadex.android.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quatadex.android.R;

public class AlertDialog extends QuataDexDialog {

    public TextView body;

    /**
     * 0, the field default, means no body was set; show() skips it.
     */
    private int bodyResId;

    public Button negativeBtn;

    private View.OnClickListener negativeBtnOnClickListener;

    private int negativeBtnResId;

    public Button positiveBtn;

    private View.OnClickListener positiveBtnOnClickListener;

    private int positiveBtnResId;

    public TextView title;

    private int titleResId;

    public AlertDialog(Context aContext) {
        super(aContext, R.layout.quatadex_dialog_generic);
    }

    /**
     * Hides every optional view so that only parts later set through a setter appear.
     */
    @Override
    void attachViews() {
        super.attachViews();
        title = (TextView) findViewById(R.id.quatadex_generic_dialog_title);
        title.setVisibility(View.GONE);
        body = (TextView) findViewById(R.id.quatadex_generic_dialog_body);
        body.setVisibility(View.GONE);

        positiveBtn = (Button) findViewById(R.id.quatadex_generic_dialog_positive_btn);
        positiveBtn.setVisibility(View.GONE);
        negativeBtn = (Button) findViewById(R.id.quatadex_generic_dialog_negative_btn);
        negativeBtn.setVisibility(View.GONE);
    }

    public void setBodyText(int resourceId) {
        bodyResId = resourceId;
        body.setText(resourceId);
        body.setVisibility(View.VISIBLE);
    }

    /**
     * Rejects a null listener with IllegalArgumentException. Otherwise it shows the button with
     * the given text and wires its click.
     */
    public void setNegativeButton(int resourceId, View.OnClickListener listener) {
        negativeBtnResId = resourceId;
        negativeBtnOnClickListener = listener;
        if (listener == null) {
            throw new IllegalArgumentException("Button onClickListener can't be null");
        }
        negativeBtn.setText(resourceId);
        negativeBtn.setVisibility(View.VISIBLE);
        negativeBtn.setOnClickListener(listener);
    }

    public void setPositiveButton(int resourceId, View.OnClickListener listener) {
        positiveBtnResId = resourceId;
        positiveBtnOnClickListener = listener;
        if (listener == null) {
            throw new IllegalArgumentException("Button onClickListener can't be null");
        }
        positiveBtn.setText(resourceId);
        positiveBtn.setVisibility(View.VISIBLE);
        positiveBtn.setOnClickListener(listener);
    }

    public void setTitleText(int resourceId) {
        titleResId = resourceId;
        title.setText(resourceId);
        title.setVisibility(View.VISIBLE);
    }

    /**
     * Replays stored settings after the base show. For example, a title set before show() has a
     * positive titleResId and is applied again; parts never set keep id 0 and stay hidden.
     */
    @Override
    public void show() {
        super.show();
        if (titleResId > 0) setTitleText(titleResId);
        if (bodyResId > 0) setBodyText(bodyResId);
        if (positiveBtnResId > 0) setPositiveButton(positiveBtnResId, positiveBtnOnClickListener);
        if (negativeBtnResId > 0) setNegativeButton(negativeBtnResId, negativeBtnOnClickListener);
    }
}
