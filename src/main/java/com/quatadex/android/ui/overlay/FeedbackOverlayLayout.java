package com.quatadex.android.ui.overlay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.quatadex.android.R;

/**
 * Controller of the screenshot edit overlay screen, which will includes behavior of report/edit/delete/contact/description window
 */
@NBSInstrumented
public class FeedbackOverlayLayout extends OverlayLayout {
    /**
     * These fields have no initializers, so the values init assigns from inside the super
     * constructor are not overwritten afterwards.
     */
    public ImageButton textIBtn;
    public ImageButton penIBtn;
    public ImageButton clearIBtn;
    public PopupWindow popupWindow;
    public EditText contactEt;
    public EditText descriptionEt;
    private Activity activity;
    private int popupWidth;
    private int popupHeight;
    private static final int MARGIN_SIZE = 30;

    /**
     * super(activity) already runs init, so init runs before the activity field below is set; init
     * and everything it calls must use their parameter, not this.activity.
     */
    public FeedbackOverlayLayout(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Create the description window for report, it will be shown while user clicks the description button
     * or when the description is missing
     * @param activity the caller
     */
    private void initDescriptionWindow(Activity activity) {
        final DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        boolean isLandscape = displayMetrics.widthPixels > displayMetrics.heightPixels;
        // we have to set the width of our description window, since we could ignore any parameter in decor view width value (match_parent)
        // so we have to set from our code since the screenshot size is unknown
        // AlertDialog is not fit since the keyboard will overshadow it, the best option we have is PopupWindow
        popupWidth = (isLandscape ? displayMetrics.heightPixels : displayMetrics.widthPixels) - MARGIN_SIZE * 2;
        // again the similar preview of screenshot size issue, we have to set a fixed-ratio height here
        popupHeight = popupWidth * 2 / 3;
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.quatadex_feedback_description, null);

        // Example: a 1080x1920 portrait screen gives a 1020x680 popup; in 1920x1080 landscape the
        // shorter side is used, giving the same 1020x680.
        popupWindow = new PopupWindow(popupView, popupWidth, popupHeight, true);
        descriptionEt = (EditText) popupView.findViewById(R.id.quatadex_report_message_edit);
        contactEt = (EditText) popupView.findViewById(R.id.quatadex_report_contact_edit);

        setDefaultContact(activity);

        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);

        // A non-null background lets the popup be dismissed by an outside touch or the back key on
        // older platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Dismissing restores the window alpha and the tool selection that showDescriptionWindow
        // and onClick changed.
        popupWindow.setOnDismissListener(new FeedbackDismissListener(this, activity));
    }

    /**
     * Reload the default contact information which it will be loaded initially on overlay screen to ease the report
     * @param activity the context
     */
    private void setDefaultContact(Activity activity) {
        // load the quatadex feedback SP file and set the default value with existing string
        SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences("QuataDexFeedback", Context.MODE_PRIVATE);
        // Only a non-empty stored value replaces the contact field's text.
        String contact = prefs.getString("Contact", "");
        if (!TextUtils.isEmpty(contact)) {
            contactEt.setText(contact);
        }
    }

    /**
     * The contact getter
     * @return modified or default contact information
     */
    @Override
    public String getContact() {
        return contactEt.getText().toString();
    }

    /**
     * Description getter, by any chance it's empty, it will prompt the description window and let the user edit
     * @return the returned description message
     */
    @Override
    public String getDescription() {
        // An empty description opens the window with a red hint but still returns the empty
        // string, so the caller must check for it.
        String desc = descriptionEt.getText().toString();
        if (TextUtils.isEmpty(desc)) {
            showDescriptionWindow(activity, true);
        }
        return desc;
    }

    /**
     * Init the overlay screen
     *
     * @param context context
     */
    @Override
    public void init(Activity context) {

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        content = mInflater.inflate(R.layout.quatadex_feedback_editor, null);
        this.overlayView = (OverlayView) content.findViewById(R.id.quatadex_feedback_overlay);
        this.overlayView.setOverlayLayout(this);
        header = content.findViewById(R.id.quatadex_feedback_overlay_header);
        toolbar = content.findViewById(R.id.quatadex_feedback_overlay_toolbar);

        penIBtn = (ImageButton) content.findViewById(R.id.quatadex_feedback_overlay_pencil);
        penIBtn.setOnClickListener(this);
        penIBtn.setSelected(true);
        // The pen starts selected, matching currentTool.
        currentTool = Tool.PEN;
        textIBtn = (ImageButton) content.findViewById(R.id.quatadex_feedback_overlay_text);
        textIBtn.setOnClickListener(this);

        clearIBtn = (ImageButton) content.findViewById(R.id.quatadex_feedback_overlay_eraser);
        clearIBtn.setOnClickListener(this);

        saveOverlay = content.findViewById(R.id.quatadex_feedback_overlay_report);
        deleteButton = content.findViewById(R.id.quatadex_feedback_overlay_cancel);

        // Must run before getContact, getDescription or showDescriptionWindow, which all use the
        // popup's views.
        initDescriptionWindow(context);
        // ScreenshotLoader posts its results to this main-thread handler, so it must exist before
        // setBitmaps is called.
        uiHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        int id = view.getId();
        if (id == R.id.quatadex_feedback_overlay_eraser) {
            clear();

        } else if (id == R.id.quatadex_feedback_overlay_pencil) {
            penIBtn.setSelected(true);
            currentTool = Tool.PEN;

        } else if (id == R.id.quatadex_feedback_overlay_text) {
            penIBtn.setSelected(false);
            textIBtn.setSelected(true);
            // The text button stays selected until the popup is dismissed and
            // FeedbackDismissListener reselects the pen.
            showDescriptionWindow(activity, false);

        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Delegate of showing the description edit window while user play on the screenshot editor window
     * Will dim the activity window behind it
     * @param activity current activity
     * @param highLight whether the hint message is highlighted in red, used when the description is missing
     */
    public void showDescriptionWindow(Activity activity, boolean highLight) {
        if (highLight) {
            descriptionEt.setHintTextColor(Color.RED);
        }
        // Example: on a 1920-pixel-wide landscape screen with a 1020-pixel popup, the x offset is
        // 450, centering it when the header starts at the left edge.
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();

        final WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        // Dims the whole activity window to 40% opacity while the popup is up;
        // FeedbackDismissListener sets it back to 1.
        layoutParams.alpha = 0.4f;
        activity.getWindow().setAttributes(layoutParams);

        // we have to offset the preview window to let it appears horizontally center on the screen
        popupWindow.showAsDropDown(header, (displayMetrics.widthPixels - popupWidth) / 2, MARGIN_SIZE);
    }
}
