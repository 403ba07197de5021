/*
 * A no-op OnGestureListener: each void callback does nothing and each boolean one returns false,
 * marking the event unconsumed, so a subclass can override just the gestures it needs.
 */
package com.quatadex.android.ui.util;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class SimpleOnGestureListener implements GestureDetector.OnGestureListener {

	@Override
	public boolean onDown(MotionEvent e) {
		// A false here means a view returning the detector's result from onTouchEvent gets no
		// further events of the gesture.
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
