/*
 * Draws an audio file as a row of rounded vertical bars, one per volume level, and colours the
 * bars before the playback position differently from the rest. setTotalWidth must run before
 * loadPCMData and drawing, since it sets the bar count that PcmHelper uses for its segments and
 * that onMeasure and onDraw use for layout. Loaded volumes are kept in a static field shared by
 * every instance, and each view falls back to it when it has none of its own.
 */
package com.android.mms.audio;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.miui.mmslite.StyleableAttrs;

public class PlayingProgressView extends View {
    private int mInterval;
    private float mIndicatorRadius;
    private int mIndicatorWidth;
    private int mIndicatorColor;
    private int mIndicatorMaxHeight;
    private int mTotalWidth;
    private int mIndicatorNum;
    private int mDefaultColor;
    private static int[] mVolumes;
    private int[] mCurVolumes;
    private int mProgress;
    private int mDrawingPositionX;
    private int mAlpha = 255;

    /**
     * Only the attribute-taking constructors read the styled sizes and colours.
     */
    public PlayingProgressView(Context context) {
        super(context);
    }

    public PlayingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initParams(context, attrs);
    }

    public PlayingProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initParams(context, attrs);
    }

    private void initParams(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.styleableAttrs33);
        mInterval = typedArray.getDimensionPixelSize(0, 10);
        mIndicatorWidth = typedArray.getDimensionPixelSize(1, 5);
        mIndicatorRadius = mIndicatorWidth / 2.0F;
        mIndicatorMaxHeight = typedArray.getDimensionPixelSize(2, 40);
        mDefaultColor = typedArray.getColor(4, Color.BLACK);
        mIndicatorColor = typedArray.getColor(5, Color.WHITE);
        typedArray.recycle();
    }

    public void setTotalWidth(int width) {
        mTotalWidth = width;
        // A width of 300 with 5-pixel bars spaced 10 apart fits (300 - 5) / 10 + 1 = 30 bars.
        mIndicatorNum = (mTotalWidth - mIndicatorWidth) / mInterval + 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Resetting the x position here lets the second drawVolumes call continue right after the
        // bars drawn by the first.
        mDrawingPositionX = 0;
        drawVolumes(canvas, 0, mProgress, mIndicatorColor);
        drawVolumes(canvas, mProgress, mIndicatorNum - mProgress, mDefaultColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With 30 bars, 10 apart and 5 wide, the measured width is 10 * 29 + 5 = 295.
        setMeasuredDimension(mInterval * (mIndicatorNum - 1) + mIndicatorWidth, heightMeasureSpec);
    }

    public void loadPCMData(String filePath) {
        int v = mIndicatorNum;
        // Volumes are scaled from 0 to the maximum bar height, so each value is a bar height in
        // pixels.
        mCurVolumes = mVolumes = PcmHelper.getVolumes(filePath, v, 0, mIndicatorMaxHeight);
    }

    private void drawVolumes(Canvas canvas, int start, int count, int colorIntColor) {
        Paint paint = new Paint();
        paint.setColor(colorIntColor);
        paint.setAlpha(mAlpha);
        paint.setStyle(Paint.Style.FILL);
        // A view that never loaded its own data draws the volumes last loaded by any instance.
        if (mCurVolumes == null) {
            mCurVolumes = mVolumes;
        }
        if (mCurVolumes == null) {
            return;
        }

        for (int i = 0; i < count; i++) {
            int value = mCurVolumes[i + start];
            // Heights above the maximum are clamped so bars stay inside the configured height.
            if (value > mIndicatorMaxHeight) {
                value = mIndicatorMaxHeight;
            }
            // Bars are centred vertically, and a circle at each end of the rectangle rounds its
            // caps.
            int y = (this.getHeight() - value) / 2;
            int x = mDrawingPositionX;
            canvas.drawCircle(x + mIndicatorRadius, y, mIndicatorRadius, paint);
            canvas.drawRect(x, y, x + mIndicatorWidth, y + value, paint);
            canvas.drawCircle(x + mIndicatorRadius, y + value, mIndicatorRadius, paint);
            mDrawingPositionX += mInterval;
        }
    }

    public void setProgress(double percent) {
        // With 30 bars, a percent of 0.5 marks the first 15 bars as played.
        mProgress = (int) (mIndicatorNum * percent);
        invalidate();
    }

}
