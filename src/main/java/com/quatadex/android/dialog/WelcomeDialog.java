/*
 * Shows a welcome message in a dialog whose links open in an external viewer. setMessage compares
 * the message's hash with the one stored in the private QuataDexSplash preferences. When it
 * differs and the text is not empty, it shows the message and records the hash and text. show
 * finds the content view and the confirm button, makes the button dismiss the dialog, and fills
 * the text, after which fixTextView replaces its URLSpans with BrowserUrlSpans. saveState and
 * restoreState carry the displayed text through a Bundle; both need show to have run first, since
 * only show sets splashTextView.
 */
package com.quatadex.android.dialog;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.quatadex.android.R;
import com.quatadex.android.protocol.model.SplashMessage;
import com.quatadex.android.ui.WelcomeScreenView;

@NBSInstrumented
public class WelcomeDialog extends QuataDexDialog implements View.OnClickListener {

    private static final String WELCOME_TEXT = "welcome_text";
    private static final String QuataDex_SPLASH = "QuataDexSplash";
    /**
     * The hash decides whether a message counts as new; the message text is stored next to it but
     * is never read back in this class.
     */
    private static final String QuataDex_SPLASH_HASH = "QuataDexSplashHash";
    private static final String QuataDex_SPLASH_MESSAGE = "QuataDexSplashMessage";
    /**
     * Assigned only in show, so it is null before the first show call.
     */
    TextView splashTextView;
    final SharedPreferences sharedPreferences;
    private String message;

    public WelcomeDialog(Context context) {
        super(context, R.layout.quatadex_welcome_screen);
        sharedPreferences = context.getSharedPreferences(QuataDex_SPLASH, Context.MODE_PRIVATE);
    }

    /**
     * Returns true when the text is a SpannableString, after replacing each URLSpan in place with
     * a BrowserUrlSpan over the same range; any other text type is left unchanged and false is
     * returned.
     */
    static boolean fixTextView(TextView v) {
        if (v.getText() instanceof SpannableString) {
            SpannableString spannableString = (SpannableString) v.getText();
            URLSpan[] spans = spannableString.getSpans(0, spannableString.length(), URLSpan.class);
            for (URLSpan urlSpan : spans) {
                // Start and end must be read before removeSpan, because a span that has been
                // removed reports -1 for both.
                int start = spannableString.getSpanStart(urlSpan);
                int end = spannableString.getSpanEnd(urlSpan);
                spannableString.removeSpan(urlSpan);
                spannableString.setSpan(new BrowserUrlSpan(urlSpan.getURL()), start, end, 0);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Every click this listener receives closes the dialog; show attaches it to the confirm
        // button.
        dismiss();
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    protected void restoreState(Bundle bundle) {
        // Restores plain text from the bundle and then runs fixTextView again; a missing key gives
        // null, which shows as empty text.
        splashTextView.setText(bundle.getString(WELCOME_TEXT));
        fixTextView(splashTextView);
        super.restoreState(bundle);
    }

    @Override
    protected Bundle saveState() {
        Bundle bundle = super.saveState();
        bundle.putString(WELCOME_TEXT, splashTextView.getText().toString());
        return bundle;
    }

    @SuppressLint("NewApi")
    public void setMessage(SplashMessage splashMessage) {
        String saved = sharedPreferences.getString(QuataDex_SPLASH_HASH, null);
        // A null saved hash never equals the incoming one, so a first non-empty message is shown.
        // With saved hash "a", an incoming "a" is skipped; an incoming "b" is shown and "b" is
        // stored.
        if (!splashMessage.hash.equals(saved) && !TextUtils.isEmpty(splashMessage.message)) {
            showMessage(splashMessage.message);
            sharedPreferences.edit().putString(QuataDex_SPLASH_HASH, splashMessage.hash).apply();
            sharedPreferences.edit().putString(QuataDex_SPLASH_MESSAGE, splashMessage.message).apply();
        }
    }

    @Override
    public void show() {
        super.show();
        WelcomeScreenView welcomeScreenView = (WelcomeScreenView) findViewById(R.id.quatadex_welcome_screen_container);
        welcomeScreenView.getConfirmButton().setOnClickListener(this);
        splashTextView = (TextView) findViewById(R.id.quatadex_welcome_screen_content);
        splashTextView.setText(new SpannableStringBuilder(message));
        fixTextView(splashTextView);
    }

    public void showMessage(String message) {
        this.message = message;
        show();
    }

    @NBSInstrumented
    static class BrowserUrlSpan extends URLSpan {
        public BrowserUrlSpan(String url) {
            super(url);
        }

        @Override
        public void onClick(View widget) {
            NBSEventTraceEngine.onClickEventEnter(widget, this);
            // When no installed app handles the URI, the ActivityNotFoundException is swallowed
            // and the tap does nothing.
            try {
                Uri uri = Uri.parse(getURL());
                Context context = widget.getContext();
                Intent launch = new Intent(Intent.ACTION_VIEW, uri);
                // NEW_TASK is needed because the widget's context may not be an Activity; the
                // application id extra lets a browser associate the opened page with this package.
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launch.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
                context.startActivity(launch);
            } catch (ActivityNotFoundException e) {
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    }
}
