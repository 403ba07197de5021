/*
 * Shows a login error message in a box the user can close. showError fills in the text, makes the
 * box visible and slides it in, while showErrorWithoutAnimation does the same with no motion, for
 * restoring state. Tapping the close view plays a slide-out animation, and the box is set to GONE
 * only when that animation ends.
 */
package com.quatadex.android.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.quatadex.android.R;

@NBSInstrumented
public class LoginErrorBox extends LinearLayout implements View.OnClickListener, Animation.AnimationListener {

    TextView errorText;
    View closeButton;

    public LoginErrorBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginErrorBox(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        errorText = (TextView) findViewById(R.id.quatadex_login_error_text);
        closeButton = findViewById(R.id.quatadex_login_error_close);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * Only the slide-out animation gets this listener, so the slide-in started in showError never
     * hides the box.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        setVisibility(GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // The box stays VISIBLE while the animation plays; onAnimationEnd then sets it to GONE.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.quatadex_slide_out);
        animation.setAnimationListener(this);
        startAnimation(animation);
        NBSEventTraceEngine.onClickEventExit();
    }

    public void showError(int errorTextId) {
        showErrorWithoutAnimation(errorTextId);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.quatadex_slide_in);
        startAnimation(animation);
    }

    public void showErrorWithoutAnimation(int errorTextId) {
        errorText.setText(errorTextId);
        setVisibility(VISIBLE);
    }
}
