/*
 * Confirmation dialog without a title that asks whether to delete a screenshot, using the generic
 * dialog layout. The negative button dismisses through onClick. The positive button gets the
 * listener stored by setPositiveButtonListener when onCreate runs, so that listener must be set
 * before the dialog is first created. The positive button does not dismiss the dialog unless its
 * listener does.
 */
package com.quatadex.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.quatadex.android.R;

@NBSInstrumented
public class DeleteScreenshotDialog extends Dialog implements View.OnClickListener {
    View.OnClickListener listener;

    Button negativeButton;

    Button positiveButton;

    public DeleteScreenshotDialog(Context aContext) {
        super(aContext);
    }

    public View.OnClickListener getPositiveButtonListener() {
        return listener;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        dismiss();
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Builds the view on first creation. requestWindowFeature must run before setContentView, or
     * Android rejects it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the layout's own drawing visible.
        Drawable d = new ColorDrawable(Color.TRANSPARENT);
        getWindow().setBackgroundDrawable(d);
        setContentView(R.layout.quatadex_dialog_generic);
        View titleView = findViewById(R.id.quatadex_generic_dialog_title);
        titleView.setVisibility(View.GONE);
        TextView body = (TextView) findViewById(R.id.quatadex_generic_dialog_body);
        body.setText(R.string.quatadex_delete_screenshot_title);
        negativeButton = (Button) findViewById(R.id.quatadex_generic_dialog_negative_btn);
        negativeButton.setText(R.string.quatadex_delete_screenshot_negative);
        negativeButton.setOnClickListener(this);
        positiveButton = (Button) findViewById(R.id.quatadex_generic_dialog_positive_btn);
        positiveButton.setText(R.string.quatadex_delete_screenshot_positive);
        // Reads the listener field once; a later setPositiveButtonListener call does not reach
        // this button.
        positiveButton.setOnClickListener(listener);
        setCancelable(true);
    }

    public void setPositiveButtonListener(View.OnClickListener aListener) {
        listener = aListener;
    }
}
