/*
 * The base screen for writing and sending a report. Subclasses supply the layout and the send
 * action, while this class wires up the message box and send button, keeps the message across
 * recreation, and registers with the shared Report for its whole life. While the screen is in
 * front, shake detection is disabled and locked. finish unlocks it, re-enables it and refreshes
 * the notifications. startActivity launches a subclass in a new task; if the manifest does not
 * declare it, it turns shake detection back on and shows an error toast.
 */
package com.quatadex.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.quatadex.android.R;
import com.quatadex.android.dialog.WelcomeDialog;
import com.quatadex.android.instrumentations.ScreenshotDoneCallback;
import com.quatadex.android.log.LibLog;
import com.quatadex.android.messages.Report;
import com.quatadex.android.notification.Notifier;
import com.quatadex.android.util.ShakeDetector;

@SuppressLint("NewApi")
@NBSInstrumented
public abstract class ReportActivity extends Activity
        implements View.OnClickListener, View.OnFocusChangeListener, ScreenshotDoneCallback {

    public static final String TAG = ReportActivity.class.getSimpleName();

    /**
     * This is the bundle key for the message box's own saved view state.
     */
    public static final String STATE_MESSAGE = "message";
    protected EditText descriptionEditText;
    protected WelcomeDialog welcomeDialog;

    /**
     * Called when the send button is clicked; each subclass decides what sending does.
     */
    abstract void sendReport();

    protected static void startActivity(Context context, Class activityClass) {
        Intent intent = new Intent(context, activityClass);

        // FLAG_ACTIVITY_NEW_TASK lets the launch work from a non-Activity context, such as the
        // application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Shake detection is enabled here because the screen whose finish would normally
            // re-enable it never started.
            ShakeDetector.getInstance(context).enable();
            String errorString = context.getString(R.string.quatadex_wrong_manifest, activityClass.getSimpleName());
            LibLog.d("QuataDex", errorString);
            Toast.makeText(context, errorString, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Notifier.getInstance(getApplicationContext()).clearNotifications();
        // This registration is paired with the unregister call in onDestroy.
        Report.getInstance().register(this);
        // The subclass layout must contain the message box and the send button, or the lookups
        // below return null and the next calls throw.
        setContentView(getLayoutId());

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        descriptionEditText = (EditText) findViewById(R.id.quatadex_report_message_edit);
        // With this activity as the focus listener, onFocusChange hides the keyboard when the
        // message box loses focus.
        descriptionEditText.setOnFocusChangeListener(this);
        findViewById(R.id.quatadex_send_report).setOnClickListener(this);
    }

    abstract int getLayoutId();

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen comes back to the front, shake detection is disabled and then
        // locked. finish undoes these in reverse order.
        ShakeDetector.getInstance(getApplicationContext()).disable();
        ShakeDetector.getInstance(getApplicationContext()).lock();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // The EditText's full saved view state is stored, not just its text, and
        // onRestoreInstanceState hands it back.
        state.putParcelable(STATE_MESSAGE, descriptionEditText.onSaveInstanceState());
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // The platform calls this after onCreate, so descriptionEditText is already set here.
        descriptionEditText.onRestoreInstanceState(state.getParcelable(STATE_MESSAGE));
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Only the send button leads to sendReport; clicks from any other view that reach this
        // listener do nothing beyond the trace calls.
        if (v.getId() == R.id.quatadex_send_report) {
            sendReport();
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Report.getInstance().unregister(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only losing focus hides the keyboard; gaining focus leaves the keyboard to the system.
        if (!hasFocus) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    public void finish() {
        // These steps run on every call to finish, right after the base finish, and put back shake
        // detection and the notifications that onCreate and onResume changed.
        super.finish();
        ShakeDetector.getInstance(getApplicationContext()).unlock();
        ShakeDetector.getInstance(getApplicationContext()).enable();
        Notifier.getInstance(getApplicationContext()).setReportNotification();
        Notifier.getInstance(getApplicationContext()).updateLoginNotification();
        Notifier.getInstance(getApplicationContext()).showUpdateNotification();
    }
}
