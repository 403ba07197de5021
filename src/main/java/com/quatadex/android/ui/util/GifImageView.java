/*
 * An ImageView that can play an animated GIF named by a layout attribute. The attribute
 * constructor decodes that raw resource into a Movie. onDraw then draws the frame for the current
 * time, scaled to the view, and invalidates itself so drawing repeats every frame. Without a
 * decoded movie it draws like a plain ImageView.
 */
package com.quatadex.android.ui.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.quatadex.android.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

public class GifImageView extends ImageView {

	public GifImageView(Context context) {
		super(context);
	}

	public GifImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GifImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GifImageView);
		// getResourceId recycles the TypedArray, so it must not be used after this call.
		final int resId = getResourceId(a, context);
		if (resId != 0) {
			InputStream is = getResources().openRawResource(resId);
			// If decoding yields null, onDraw keeps the plain ImageView drawing.
			mMovie = Movie.decodeStream(is);
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	private int getResourceId(TypedArray typedArray, Context context) {
		try {
			// Reads resourceId from the TypedValue held in TypedArray's private mValue field by
			// reflection; any failure prints the exception and returns 0, so no movie is loaded.
			Field valueField = TypedArray.class.getDeclaredField("mValue");
			valueField.setAccessible(true);
			TypedValue typedValue = (TypedValue) valueField.get(typedArray);

			return typedValue.resourceId;

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			// The recycle sits in finally, so it runs on both the success and the failure path.
			if (typedArray != null) {
				typedArray.recycle();
			}
		}

		return 0;
	}

	private Movie mMovie;
	/**
	 * Uptime in milliseconds when the current pass began; 0 means the next draw starts a new pass.
	 */
	private long mMovieStart;

	private boolean playMovie(Canvas canvas) {
		long now = android.os.SystemClock.uptimeMillis();
		if (mMovieStart == 0) { // first time
			mMovieStart = now;
		}

		int duration = mMovie.duration(); // 获取总时长（毫秒）
		// A movie with no reported duration is treated as 1000 ms long, which also keeps the
		// modulo below from dividing by zero.
		if (duration == 0) {
			duration = 1000;
		}

		// For example, a duration of 800 ms and 1000 ms elapsed gives relTime 200, so the frame at
		// 200 ms is shown.
		int relTime = (int) ((now - mMovieStart) % duration);
		mMovie.setTime(relTime); // 设置要显示的帧

		// Width and height are scaled separately, so the frame is stretched to fill the view
		// without keeping its aspect ratio.
		double scale = (double) getWidth() / mMovie.width();
		double scale1 = (double) getHeight() / mMovie.height();
		canvas.scale((float) scale, (float) scale1);// 按View大小绘制所显示的帧
		mMovie.draw(canvas, 0, 0);// 在0，0坐标开始画入

		boolean finished = false;
		// After a full duration the start is cleared so the next draw restarts at time 0; onDraw
		// ignores the returned flag.
		if ((now - mMovieStart) >= duration) {
			mMovieStart = 0; // 重新初始化mMovieStart，以绘制第二次
			finished = true;
		}

		return finished;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMovie == null) {
			super.onDraw(canvas);
		} else {
			playMovie(canvas);

			// This schedules the next draw, keeping the animation running for as long as the view
			// is drawn.
			invalidate();
		}
	}

}
