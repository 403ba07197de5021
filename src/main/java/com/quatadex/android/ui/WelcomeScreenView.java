/*
 * A frame layout for the welcome screen that finds its confirm button after inflation and hands it
 * to callers.
 */
package com.quatadex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;

import com.quatadex.android.R;

public class WelcomeScreenView extends FrameLayout {
    Button confirmButton;

    public WelcomeScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        confirmButton = (Button) findViewById(R.id.quatadex_welcome_screen_confirm_btn);
    }

    /**
     * This returns null if it is called before onFinishInflate has run.
     */
    public Button getConfirmButton() {
        return confirmButton;
    }
}
