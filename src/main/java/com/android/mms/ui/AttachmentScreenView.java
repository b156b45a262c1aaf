/*
 * Extends ScreenView to report horizontal scroll progress to a Translator built lazily over screen
 * 0. While the scroller runs, computeScroll passes the offset on. Once an offset is not positive,
 * reporting is switched off until the scroller finishes. It then resets the Translator and
 * re-enables reporting.
 */
package com.android.mms.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import mifx.miui.v5.widget.Translator;
import mifx.miui.v5.widget.TranslatorFactory;
import mifx.miui.widget.ScreenView;

public class AttachmentScreenView extends ScreenView {

    private boolean mScrollEnabled = true;
    private Translator mListViewListener = null;

    public AttachmentScreenView(Context context) {
        super(context);
    }

    public AttachmentScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AttachmentScreenView(Context context, AttributeSet attrs,
            int defaultScreen) {
        super(context, attrs, defaultScreen);
    }

    @Override
    protected void setTouchState(MotionEvent ev, int touchState) {
        super.setTouchState(ev, touchState);
        // Resets the Translator when the touch state becomes 0 and no scroll animation is still
        // running.
        if (touchState == 0 && mScroller.isFinished()) {
            getListViewListener().reset();
        }
    }

    @Override
    public void computeScroll() {
        if (!mScroller.isFinished()) {
            super.computeScroll();
            // A non-positive offset, or reporting already off, clears the flag, so the rest of
            // this animation reports nothing.
            if (mScrollEnabled && mScrollX > 0) {
                onScroll(mScrollX, mScrollY,
                        mNextScreen == 0 && mCurrentScreen != 0);
            } else {
                mScrollEnabled = false;
            }
            return;
        }
        super.computeScroll();
        // After an animation that turned reporting off, reset once and turn it back on.
        if (!mScrollEnabled) {
            getListViewListener().reset();
            mScrollEnabled = true;
        } else {
            // With the scroller idle, progress is reported only in touch state 1, passing whether
            // the current screen is 1.
            if (getTouchState() == 1) {
                onScroll(mScrollX, mScrollY, mCurrentScreen == 1);
            }
        }
    }

    private void onScroll(int xOff, int yOff, boolean isOnFirstScreen) {
        if (getScreenCount() > 0 && isListViewRegion(xOff) && isOnFirstScreen) {
            // Progress falls linearly with the offset: width 1000 and xOff 250 give 0.75; xOff 0
            // gives 1.
            float progress = 1f - (float) xOff / (getWidth());
            getListViewListener().updateProgress(progress, false);
        }
    }

    private boolean isListViewRegion(int xOff) {
        return xOff >= 0 && xOff <= getWidth();
    }

    /**
     * Created on first use and then reused; screen 0 must be a ViewGroup for the cast.
     */
    private Translator getListViewListener() {
        if (mListViewListener == null) {
            mListViewListener = TranslatorFactory.createTranslator((ViewGroup) getScreen(0));
        }
        return mListViewListener;
    }
}
