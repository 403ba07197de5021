package com.quatadex.android.ui.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.util.Random;

/**
 * View for background fix size image (screenshot) and overlay image (pen/erase/spray etc) where user can easily drawn on it after pressing the edit button
 * and save the data on board or discard it.
 */
public class OverlayView extends View {

    /**
     * Touch extremes in view coordinates since the last clearBounds; left greater than right means
     * nothing touched yet.
     */
    Rect touchBounds;
    /**
     * Drawable overlay; setOverlayBitmap sets it together with bitmapCanvas, which draws into it.
     */
    Bitmap bitmap;
    private Paint paint = new Paint();
    private Canvas bitmapCanvas;
    private Bitmap screenshotBitmap;
    private Path path;
    private OverlayLayout overlayLayout;
    private Paint mPaint;
    /**
     * Minimum movement in bitmap pixels before a segment is added, which skips jitter.
     */
    private static final float TOUCH_TOLERANCE = 4;
    private float mX, mY;

    private Bitmap noiseBitmap;

    /**
     * Init some initial value and views/paints/colors etc.
     *
     * @param ctx context
     */
    private void _constructor(Context ctx) {
        // 5x5 tile refilled with random grey for every spray stamp.
        noiseBitmap = Bitmap.createBitmap(5, 5, Config.ARGB_8888);
        path = new Path();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(5);
        touchBounds = new Rect();
        clearBounds();
        setDrawingCacheEnabled(false);
    }

    public OverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        _constructor(context);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _constructor(context);
    }

    public OverlayView(Context ctx) {
        super(ctx);
        _constructor(ctx);
    }

    /**
     * Delegator to move the paint area
     *
     * @param x x
     * @param y y
     */
    private void touchMove(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // Curves to the midpoint using the last point as control, which smooths the stroke;
            // last (0,0) and new (10,0) end the segment at (5,0).
            path.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;
        }
    }

    /**
     * Delegator of touch start event
     *
     * @param x x
     * @param y y
     */
    private void touchStart(float x, float y) {
        path.reset();
        path.moveTo(x, y);
        mX = x;
        mY = y;
    }

    /**
     * Delegate of touch up/release event, which we'll do the drawPath AKA put the paint path back to the bitmap for later use
     *
     * @param x x
     * @param y y
     */
    private void touchUp(float x, float y) {
        // A tap that never moved draws nothing; otherwise the last segment is added and the stroke
        // is burned into the bitmap.
        if (!((Math.hypot(mX - x, mY - y) < TOUCH_TOLERANCE) && path.isEmpty())) {
            path.lineTo(mX, mY);
            // commit the path to our offscreen
            bitmapCanvas.drawPath(path, mPaint);
            // kill this so we don't double draw
            path.reset();
        }
    }

    /**
     * Clear up the current drawing canvas as the user wishes
     */
    public void clear() {
        clearBounds();
        if (bitmapCanvas != null) {
            // CLEAR makes every overlay pixel transparent whatever the color value.
            bitmapCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
        }
        path.reset();

        postInvalidate();
    }


    public void clearBounds() {
        // Chosen so the first touch's min and max replace them.
        touchBounds.left = Integer.MAX_VALUE;
        touchBounds.top = Integer.MAX_VALUE;
        touchBounds.right = Integer.MIN_VALUE;
        touchBounds.bottom = Integer.MIN_VALUE;
    }

    public Bitmap createEmptyBitmap() {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // Full-screen transparent overlay, used when no overlay file could be decoded.
        return Bitmap.createBitmap(displayMetrics.widthPixels, displayMetrics.heightPixels, Config.ARGB_8888);
    }

    /**
     * Redraw the screen after certain events with updated canvas
     *
     * @param canvas recrawled canvas
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.save();
        if (isInEditMode()) {
            // processing in the design time, we cannot access
            // the real image until the program is running
            // so return without doing any more
            return;
        }
        if (bitmap == null) {
            return;
        }

        // scale a bitmap larger than the view down to fit and center it
        if (fitsWidth()) {
            // Example: a 1080x1920 bitmap in a 540x1000 view scales by 0.5 to 540x960 and moves
            // down 20 to center. The axis that needs the smaller scale is fitted, so the whole
            // bitmap shows.
            canvas.translate(0, (getHeight() - (float) getWidth() / bitmap.getWidth() * bitmap.getHeight()) / 2f);
            canvas.scale((float) getWidth() / bitmap.getWidth(), (float) getWidth() / bitmap.getWidth());
        } else if (bitmap.getHeight() > getHeight()) {
            canvas.translate(((getWidth() - (float) getHeight() / bitmap.getHeight() * bitmap.getWidth()) / 2f), 0);
            canvas.scale((float) getHeight() / bitmap.getHeight(), (float) getHeight() / bitmap.getHeight());
        }
        // Strokes outside the bitmap's area are not shown.
        canvas.clipRect(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), Region.Op.INTERSECT);
        // Screenshot first, overlay on top, then the stroke still in progress.
        canvas.drawBitmap(screenshotBitmap, 0, 0, null);
        canvas.drawBitmap(bitmap, 0, 0, null);

        canvas.drawPath(path, mPaint);

        canvas.restore();
    }

    /**
     * Whether draw fits a bitmap larger than the view to the view's width: it is wider than the
     * view, and width needs the smaller scale, so the whole bitmap shows.
     */
    private boolean fitsWidth() {
        return bitmap.getWidth() > getWidth() && (float) getWidth() / bitmap.getWidth() <= (float) getHeight() / bitmap.getHeight();
    }

    /**
     * Listener of onTouch event for editing board of the bitmap edit window
     * We'll now properly map the coordinates to the actual bitmap being drawn.
     * NB: we draw into bitmap that then gets rendered on top of the original.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture detector sees every event, even those ignored below while no bitmap is
        // loaded.
        overlayLayout.gestureDetector.onTouchEvent(event);
        float touchx = event.getX();
        float touchy = event.getY();
        touchBounds.left = Math.min(touchBounds.left, (int) touchx);
        touchBounds.top = Math.min(touchBounds.top, (int) touchy);
        touchBounds.right = Math.max(touchBounds.right, (int) touchx);
        touchBounds.bottom = Math.max(touchBounds.bottom, (int) touchy);
        if (bitmap == null) {
            return false;
        }
        // inverse of the transformation applied in draw()
        Matrix matrix = new Matrix();
        if (fitsWidth()) {
            // Maps a view touch back to bitmap pixels; with the example in draw, view point (270,
            // 520) becomes bitmap point (540, 1000).
            matrix.preScale(bitmap.getWidth() / (float) getWidth(), bitmap.getWidth() / (float) getWidth());
            matrix.preTranslate(0, -((getHeight() - (float) getWidth() / bitmap.getWidth() * bitmap.getHeight()) / 2f));
        } else if (bitmap.getHeight() > getHeight()) {
            matrix.preScale(bitmap.getHeight() / (float) getHeight(), bitmap.getHeight() / (float) getHeight());
            matrix.preTranslate(-(((getWidth() - (float) getHeight() / bitmap.getHeight() * bitmap.getWidth()) / 2f)), 0);
        }

        float[] points = new float[]{touchx, touchy};
        matrix.mapPoints(points);

        if (overlayLayout.currentTool == OverlayLayout.Tool.PEN) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchStart(points[0], points[1]);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    touchMove(points[0], points[1]);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    touchUp(points[0], points[1]);
                    invalidate();
                    break;
                default:
                    break;
            }
        } else {

            // Spray only stamps on MOVE; DOWN and UP just update the last point below.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // do our fancy spray
                Random rand = new Random(System.currentTimeMillis());

                paint.setAntiAlias(false);
                // One 60x60 stamp per 30 pixels travelled, at least one; 75 pixels gives ceil(2.5)
                // = 3 stamps spread from the new point toward the last.
                float cnt = Math.max(1.0f, (float) Math.hypot(mX - points[0], mY - points[1]) / 30);
                cnt = (float) Math.ceil(cnt);
                for (int i = 0; i < cnt; i++) {
                    for (int x = 0; x < 5; x++) {
                        for (int y = 0; y < 5; y++) {
                            // Grey levels 100 to 249.
                            int color = (rand.nextInt(150) + 100);

                            noiseBitmap.setPixel(x, y, Color.rgb(color, color, color));

                        }
                    }
                    int x = (int) ((points[0] + (i / cnt) * (mX - points[0])));
                    int y = (int) ((points[1] + (i / cnt) * (mY - points[1])));

                    bitmapCanvas.drawBitmap(noiseBitmap,
                            new Rect(0, 0, noiseBitmap.getWidth(), noiseBitmap.getHeight()),
                            new RectF(x - 30, y - 30, x + 30, y + 30), paint);
                }
                this.invalidate();
            }
            // Start point of the next spray segment, so the first move after DOWN starts from the
            // touch point.
            mX = points[0];
            mY = points[1];
        }


        return true;
    }

    public void setOverlayBitmap(Bitmap overlayBitmap) {
        // With no screenshot no overlay is created, so nothing can be drawn.
        if (screenshotBitmap == null) {
            return;
        }
        if (overlayBitmap == null) {
            this.bitmap = createEmptyBitmap();
        } else {
            // A mutable copy, so drawing never changes the decoded bitmap.
            this.bitmap = overlayBitmap.copy(Config.ARGB_8888, true);
        }
        bitmapCanvas = new Canvas(this.bitmap);
    }

    public void setOverlayLayout(OverlayLayout overlayLayout) {
        this.overlayLayout = overlayLayout;
    }

    /**
     * Set the screenshot bitmap shown beneath the overlay
     *
     * @param bm screenshot bitmap
     */
    public void setScreenshotBitmap(Bitmap bm) {
        screenshotBitmap = bm;
    }
}
