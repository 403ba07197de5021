/*
 * Single-method callback whose implementers receive a name through refresh.
 */
package com.quatadex.android.instrumentations;

public interface ScreenshotDoneCallback {
    public void refresh(String name);
}
