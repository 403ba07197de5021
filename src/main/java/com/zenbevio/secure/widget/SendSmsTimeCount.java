/*
 * Keeps one countdown object per integer key in a static map, so every caller asking for the same
 * key shares one 60-second timer and its finished state. start clears the finished flag and runs
 * the timer, which passes each tick and the end to the one current listener. finish cancels the
 * timer and runs the end steps at once.
 */
package com.zenbevio.secure.widget;

import android.os.CountDownTimer;
import android.util.SparseArray;

/**
 * The 60-second resend countdown, one per key, ticking each second.
 */
public class SendSmsTimeCount {
    private static final SparseArray<SendSmsTimeCount> sCounts = new SparseArray<SendSmsTimeCount>();

    /**
     * Starts true, so a count that was never started reports finished.
     */
    private boolean mFinish = true;
    private OnTimeTick mTimeTick;
    private final CountDownTimer mTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (mTimeTick != null) {
                mTimeTick.onTick(millisUntilFinished);
            }
        }

        @Override
        public void onFinish() {
            // Also reached through finish(), which calls this directly after cancelling.
            mFinish = true;
            if (mTimeTick != null) {
                mTimeTick.onFinish();
            }
        }
    };

    public interface OnTimeTick {
        void onTick(long millisUntilFinished);

        void onFinish();
    }

    /**
     * Synchronized so that two threads asking for the same key cannot each create a separate
     * count.
     */
    public static synchronized SendSmsTimeCount getTimeCount(int key) {
        SendSmsTimeCount count = sCounts.get(key);
        if (count == null) {
            count = new SendSmsTimeCount();
            sCounts.put(key, count);
        }
        return count;
    }

    public void setTimeTickListener(OnTimeTick timeTick) {
        mTimeTick = timeTick;
    }

    public void start() {
        mFinish = false;
        mTimer.start();
    }

    public void finish() {
        mTimer.cancel();
        mTimer.onFinish();
    }

    public boolean isFinish() {
        return mFinish;
    }
}
