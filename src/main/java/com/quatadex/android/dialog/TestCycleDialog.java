/*
 * Lets the user choose a test cycle, either from a list when one is supplied or by typing an id on
 * a manual page. show binds the views, fills in the app version text and wires the select button.
 * It then flips to the list page when testCycles is non-null and non-empty, and to the manual page
 * otherwise. Item and button clicks are handled by separate listener objects built with this
 * dialog. Pressing back clears the active session's test cycle before the normal back handling
 * runs.
 */
package com.quatadex.android.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.quatadex.android.MyApplication;
import com.quatadex.android.R;
import com.quatadex.android.common.AppInfo;
import com.quatadex.android.common.SessionInfo;
import com.quatadex.android.session.Session;
import com.quatadex.android.session.TestCycle;
import com.quatadex.android.ui.TestCycleListAdapter;

import java.util.List;

@SuppressLint("ViewConstructor")
public class TestCycleDialog extends QuataDexDialog {

    /**
     * These are the ids onCreateDialog accepts; any other id returns null.
     */
    private static final int IDENTIFY_PROGRESS_DIALOG = 1;
    private static final int LOGIN_PROGRESS_DIALOG = 2;
    private static final int WRONG_CREDENTIALS_DIALOG = 3;

    /**
     * ViewFlipper child indices. They must match the order of the pages in quatadex_testcycles.
     */
    private static final int MANUAL_LOGIN = 1;

    private static final String STATE_CYCLES = "state_cycles";

    /**
     * Index of the list page, paired with MANUAL_LOGIN above.
     */
    private static final int QUICK_LOGIN = 0;

    static final String TAG = TestCycleDialog.class.getSimpleName();

    /**
     * A raw List passed unchanged to TestCycleListAdapter; null is allowed and sends show to the
     * manual page.
     */
    private final List testCycles;

    private boolean quickCycles;

    private ViewFlipper flipper;
    private ListView cyclesList;

    private TextView txvAppVersion;
    AppInfo appInfo = MyApplication.appInfo;
    EditText etxCycleId;

    /**
     * Created at field initialization, before the constructor body runs, and given this.
     * bindEvents attaches it to selectButton once show has found the button.
     */
    private final View.OnClickListener selectButtonListener = new TestCycleSelectClickListener(this);
    private final AdapterView.OnItemClickListener cyclesListItemClickListener = new TestCycleItemClickListener(this);
    private Button selectButton;

    public TestCycleDialog(Context context, List testCycles) {
        super(context, R.layout.quatadex_testcycles);
        this.testCycles = testCycles;
    }

    private void bindEvents() {
        selectButton.setOnClickListener(selectButtonListener);
    }

    private Dialog createIdentifyProgressDialog() {
        return createUncancelableProgressDialog(getContext().getString(R.string.quatadex_login_identifyProgress));
    }

    private Dialog createLoginProgressDialog() {
        return createUncancelableProgressDialog(getContext().getString(R.string.quatadex_login_progress));
    }

    /**
     * Spinner style, so no progress number is shown. NonCancelableProgressDialog receives this
     * dialog and the context.
     */
    private Dialog createUncancelableProgressDialog(String message) {
        ProgressDialog dialog = new NonCancelableProgressDialog(this, getContext());
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(message);
        return dialog;
    }

    private Dialog createWrongCredentialsDialog() {
        return null;
    }

    private void setupAppVersionText() {
        // appInfo is taken from MyApplication when the dialog is built, so the app must have started.
        String appVersionText = getContext().getString(R.string.quatadex_login_app_version, appInfo.getVersion().getName(),
                appInfo.getVersion().getNumber());
        txvAppVersion.setText(appVersionText);
    }

    private void setupControls() {
        setupAppVersionText();
    }

    public void dismiss() {
        super.dismiss();
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        // This matches both the press and the release of back, so the session info is written on
        // each of them. The release then reaches the base class, which dismisses when
        // dismissOnBack is set.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // after back pressed TestCycleId is being set to -1
            Session activeSession = MyApplication.mClient.getActiveSession();
            SessionInfo sessionInfo = activeSession.getSessionInfo();
            sessionInfo.setTestCycle(new TestCycle(-1, ""));
            activeSession.getStorage().updateSessionInfo(sessionInfo);
        }
        return super.dispatchKeyEvent(event);
    }

    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case IDENTIFY_PROGRESS_DIALOG:
                dialog = createIdentifyProgressDialog();
                break;
            case LOGIN_PROGRESS_DIALOG:
                dialog = createLoginProgressDialog();
                break;
            case WRONG_CREDENTIALS_DIALOG:
                dialog = createWrongCredentialsDialog();
                break;
        }
        return dialog;
    }

    public void show() {
        super.show();
        // For example, a list of three cycles sets quickCycles to true and shows page 0 with the
        // list. Null or an empty list shows page 1 and leaves the list without an adapter.
        quickCycles = testCycles != null && testCycles.size() != 0;

        // These lookups come after super.show() and must come before setupControls and bindEvents,
        // which use txvAppVersion and selectButton.
        flipper = (ViewFlipper) findViewById(R.id.quatadex_test_cycles_layouts_flipper);
        cyclesList = (ListView) findViewById(R.id.quatadex_testcycles_users_list);
        txvAppVersion = (TextView) findViewById(R.id.quatadex_login_app_version);
        etxCycleId = (EditText) findViewById(R.id.quatadex_test_cycles_manual_edit);
        selectButton = (Button) findViewById(R.id.quatadex_test_cycles_select_cycle_btn);
        setupControls();
        bindEvents();
        if (quickCycles) {
            TestCycleListAdapter adapter = new TestCycleListAdapter(getContext(), testCycles);
            cyclesList.setAdapter(adapter);
            cyclesList.setOnItemClickListener(cyclesListItemClickListener);
            flipper.setDisplayedChild(QUICK_LOGIN);
        } else {
            flipper.setDisplayedChild(MANUAL_LOGIN);
        }

    }

}
