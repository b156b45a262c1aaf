/*
 * Animates a TextView counting from zero up to a target. It re-posts itself on the Handler every
 * 10 ms and formats each frame with the caller's format string. An optional listener is told once
 * the target is shown.
 */
package com.xiaomi.mms.utils.finance;

import android.os.Handler;
import android.widget.TextView;

public class NumberCountAnimator implements Runnable {
    private AnimationEndListener listener;
    private Handler mHandler;
    private String mFormat;
    private int mType;
    private TextView mTextView;
    private double currentValue = 0.0d;
    private double step;
    private double targetValue;

    public NumberCountAnimator(Handler handler, TextView textView, int value, String format) {
        mHandler = handler;
        mType = 0;
        mTextView = textView;
        targetValue = value;
        mFormat = format;
        // Each tick adds one fiftieth of the target, about 500 ms over 50 ticks; a target of 120
        // steps by 2.4.
        step = (targetValue * 10.0d) / 500.0d;
    }

    public NumberCountAnimator(Handler handler, TextView textView, double value, String format) {
        mHandler = handler;
        mType = 1;
        mTextView = textView;
        targetValue = value;
        mFormat = format;
        step = (10.0d * targetValue) / 500.0d;
    }

    /**
     * Shows the current value before advancing, so the target itself is displayed on the last tick
     * before the listener is called. The clamp lands exactly on the target despite floating-point
     * drift. A target of zero or below shows 0 once and ends at once. Integer mode truncates the
     * shown value.
     */
    public void run() {
       if (mType == 0) {
           mTextView.setText(String.format(mFormat, Integer.valueOf((int) currentValue)));
       } else {
           mTextView.setText(String.format(mFormat, Double.valueOf(currentValue)));
       }
       if (currentValue < targetValue) {
           if (targetValue - currentValue < step) {
               currentValue = targetValue;
           } else {
               currentValue += step;
           }
           mHandler.postDelayed(this, 10);
       } else if (listener != null) {
           listener.onAnimationEnd();
       }
    }

    public void setListener(AnimationEndListener listener) {
        this.listener = listener;
    }
}
