/*
 * Builds the screenshot editor view tree from a layout, wires the eraser, pen and spray buttons to
 * onClick, and keeps the selected Tool that OverlayView reads while drawing. The constructor calls
 * init, which subclasses override to inflate their own layout, so it runs before any subclass
 * constructor body. setBitmaps starts a ScreenshotLoader thread that decodes the files and posts a
 * BitmapUpdater to uiHandler, so the view gets its bitmaps on the main thread. Gesture callbacks
 * hide the header and toolbar on touch down and fade them back in on fling or tap.
 */
package com.quatadex.android.ui.overlay;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.quatadex.android.R;
import com.quatadex.android.ui.util.SimpleOnGestureListener;

/**
 * Controller of quatadex overlay screen of screenshot edit screen
 */
@NBSInstrumented
public class OverlayLayout extends SimpleOnGestureListener implements View.OnClickListener {
    public OverlayView overlayView;
    public View content;
    public View header;
    public View toolbar;
    public View pen;
    public View spray;
    public View deleteButton;
    public View saveOverlay;
    public Handler uiHandler;
    /**
     * Read by OverlayView.onTouchEvent: PEN draws strokes, and any other value sprays noise.
     */
    Tool currentTool = Tool.PEN;
    /**
     * This object is the listener; OverlayView passes every touch event to this detector before it
     * draws anything.
     */
    GestureDetector gestureDetector = new GestureDetector(this);

    /**
     * Init the overlay screen
     * @param context context
     */
    public void init(Activity context) {

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        content = mInflater.inflate(R.layout.quatadex_editor, null);
        this.overlayView = (OverlayView) content.findViewById(R.id.quatadex_overlay);
        // Gives the view a link back to this controller so that its touch handler can read
        // currentTool and feed gestureDetector.
        this.overlayView.setOverlayLayout(this);
        header = content.findViewById(R.id.quatadex_overlay_header);
        toolbar = content.findViewById(R.id.quatadex_overlay_toolbar);
        content.findViewById(R.id.quatadex_overlay_eraser).setOnClickListener(this);
        pen = content.findViewById(R.id.quatadex_overlay_pencil);
        pen.setOnClickListener(this);
        // The pen starts selected, to match the initial currentTool.
        pen.setSelected(true);
        currentTool = Tool.PEN;
        spray = content.findViewById(R.id.quatadex_overlay_spray);
        spray.setOnClickListener(this);

        saveOverlay = content.findViewById(R.id.quatadex_overlay_go_report);
        deleteButton = content.findViewById(R.id.quatadex_overlay_delete_screenshot);
        // A handler on the main looper lets the loader thread hand its bitmaps over to the UI
        // thread.
        uiHandler = new Handler(Looper.getMainLooper());
    }

    public OverlayLayout(Activity context) {
        init(context);
    }

    /**
     * The default is empty; FeedbackOverlayLayout overrides it to return the description field's
     * text.
     */
    public String getDescription() {
        return "";
    }

    public Bitmap getOverlayBitmap() {
        // Null until BitmapUpdater has run with a non-null screenshot, because setOverlayBitmap
        // returns early without one.
        return overlayView.bitmap;
    }

    public View getContentView() {
        return content;
    }

    public void clear() {
        overlayView.clear();
    }

    /**
     * User contact getter
     * @return The current show contact (modified before) , this is in OverlayLayout for report also
     */
    public String getContact() {

        return "";
    }

    /**
     * Operation Onclick listener
     * @param view view
     */
    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        int id = view.getId();
        if (id == R.id.quatadex_overlay_eraser) {
            clear();

        } else if (id == R.id.quatadex_overlay_pencil) {
            // Selecting one tool deselects the other, so only one button shows as selected.
            pen.setSelected(true);
            spray.setSelected(false);
            currentTool = Tool.PEN;

        } else if (id == R.id.quatadex_overlay_spray) {
            pen.setSelected(false);
            spray.setSelected(true);
            currentTool = Tool.SPRAY;

        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Loader of background image in a background thread as HUGE screenshot/overlay bitmaps will use up memory quickly
     * @param overlayFile overlay image (edit) file
     * @param backgroundFile background image (screenshot) file
     */
    public void setBitmaps(String overlayFile, String backgroundFile) {
        // The loader takes the background file before the overlay file, the reverse of this
        // method's parameter order.
        new ScreenshotLoader(this, backgroundFile, overlayFile).start();

    }

    /**
     * Delegate of image record runner, which in charge of updating the view after the slow bitmap loading is processed
     *
     */
    class BitmapUpdater implements Runnable {
        /**
         * Index 0 holds the screenshot and index 1 the overlay, as ScreenshotLoader fills them.
         */
        private Bitmap[] bitmaps;

        public BitmapUpdater(Bitmap[] bitmaps) {
            this.bitmaps = bitmaps;
        }

        @Override
        public void run() {
            // The screenshot must be set first, because setOverlayBitmap does nothing while no
            // screenshot is set; a null overlay then yields a blank bitmap the size of the
            // display.
            overlayView.setScreenshotBitmap(bitmaps[0]);
            overlayView.setOverlayBitmap(bitmaps[1]);
            // Calling invalidate directly is allowed here because this runnable is posted to the
            // main looper.
            overlayView.invalidate();
        }
    }

    /**
     * Enum tools of the overlay/painter
     */
    enum Tool {
        PEN, SPRAY
    }

    @Override
    public boolean onDown(MotionEvent e) {
        Animation animation = AnimationUtils.loadAnimation(getContentView().getContext(), R.anim.quatadex_edit_screeshot_fadeout);
        header.startAnimation(animation);
        toolbar.startAnimation(animation);
        header.setVisibility(View.GONE);
        toolbar.setVisibility(View.GONE);
        // OverlayView.onTouchEvent ignores this result and decides its own return value.
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Fades in only while the bars are hidden, so repeated flings do not restart the
        // animation.
        if (header.getVisibility() == View.GONE) {
            Animation animation = AnimationUtils.loadAnimation(getContentView().getContext(), R.anim.quatadex_edit_screeshot_fadein);
            header.startAnimation(animation);
            toolbar.startAnimation(animation);
            header.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE);
        }
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e1) {
        // Every touch down hides the bars, so any tap brings them back when the finger lifts.
        if (header.getVisibility() == View.GONE) {
            Animation animation = AnimationUtils.loadAnimation(getContentView().getContext(), R.anim.quatadex_edit_screeshot_fadein);
            header.startAnimation(animation);
            toolbar.startAnimation(animation);
            header.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE);
        }
        return false;
    }

}
