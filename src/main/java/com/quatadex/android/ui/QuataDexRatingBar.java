/*
 * A RatingBar that never keeps a rating below minRating, whether the rating comes from code or
 * from a touch.
 */
package com.quatadex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RatingBar;

public class QuataDexRatingBar extends RatingBar {
    /**
     * With the floor at 0, a negative value is raised to it; for example, setRating(-1f) stores
     * 0f, and setRating(2.5f) stores 2.5f.
     */
    private final float minRating = 0f;

    public QuataDexRatingBar(Context context) {
        super(context, null, 0);
    }

    public QuataDexRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public QuataDexRatingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setRating(float rating) {
        super.setRating(Math.max(rating, minRating));
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        // Once the bar has handled the touch, the rating is set again so the floor is applied to
        // whatever the drag produced. The original handled result is still returned.
        boolean handle = super.dispatchTouchEvent(event);
        setRating(getRating());
        return handle;
    }
}
