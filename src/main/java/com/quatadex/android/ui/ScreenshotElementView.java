/*
 * One screenshot tile in the problem screen's row. After inflation it looks up its child views,
 * then loads the screenshot and its overlay from file paths, with a loader shown until the
 * screenshot reports that it has loaded. Only after that does a tap on the container open the
 * screenshot editor for the two stored paths. Long-press listeners go to the container, not to the
 * tile itself.
 */
package com.quatadex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.quatadex.android.R;
import com.quatadex.android.ui.util.LocalAsyncImageLoader;
import com.quatadex.android.ui.util.ScreenshotImageView;
import com.quatadex.android.util.Protocol;

@NBSInstrumented
public class ScreenshotElementView extends LinearLayout implements View.OnClickListener, LocalAsyncImageLoader.LoadNotify {

    ScreenshotImageView screenshotOverlay;
    ScreenshotImageView screenshotSmall;
    View nextScreenshotBtn;
    View screenshotContainer;
    View screenshotLoader;
    /**
     * These paths are kept so that onClick can pass them to the editor.
     */
    private String overlayPath;
    private String screenshotPath;

    public ScreenshotElementView(Context context) {
        super(context);
    }

    public ScreenshotElementView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
        // This must only be called after onFinishInflate, because screenshotContainer is null
        // until then.
        screenshotContainer.setOnLongClickListener(onLongClickListener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        screenshotSmall = (ScreenshotImageView) findViewById(R.id.quatadex_screenshot_small);
        screenshotOverlay = (ScreenshotImageView) findViewById(R.id.quatadex_screenshot_overlay);
        nextScreenshotBtn = findViewById(R.id.quatadex_gallery_next);
        screenshotContainer = findViewById(R.id.quatadex_screenshot_container);
        screenshotLoader = findViewById(R.id.quatadex_screenshot_loader);
    }

    public void setScreenshotPath(String screenshotPath) {
        this.screenshotPath = screenshotPath;
        // Passing this as the callback makes the view's loadNotify the signal that the screenshot
        // has loaded.
        screenshotSmall.loadScaledBitmap(screenshotPath, this);
    }

    public void setOverlayPath(String overlayPath) {
        this.overlayPath = overlayPath;
        // The overlay is loaded without a callback, so the loader and the tap handling depend only
        // on the screenshot.
        screenshotOverlay.loadScaledBitmap(overlayPath);
    }

    // true shows the "next" arrow, false hides it
    public void showNext(boolean shown) {
        nextScreenshotBtn.setVisibility(shown ? VISIBLE : GONE);
    }

    @Override
    public void loadNotify() {
        screenshotLoader.setVisibility(GONE);
        // The click listener is attached only here, so taps made before the screenshot has loaded
        // do nothing.
        screenshotContainer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // The editor is opened with both stored paths and the PROBLEM message type.
        ScreenshotEditorActivity.startActivity(getContext(), screenshotPath, overlayPath, true, Protocol.MC.MessageType.PROBLEM);
        NBSEventTraceEngine.onClickEventExit();
    }
}
