/*
 * Slides one button in from the right or out to the right as a SendBtnAbstractAnimation, with
 * mIsShow choosing the direction. Sliding in makes the view visible before it moves. Sliding out
 * hides the view with GONE only when the 100 ms translate ends.
 */
package com.android.mms.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class ImageBtnAnimation extends SendBtnAbstractAnimation {

    /**
     * Horizontal offset in pixels of the off-screen position: showing moves from +100 to 0, and
     * hiding moves from 0 to +100.
     */
    private static final int DISTANCE_X = 100;

    /**
     * Attached only to the slide-out animation, so the view stays visible while it moves and
     * disappears at the end.
     */
    private Animation.AnimationListener mListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            mImageView.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    };

    View mImageView;
    private Animation mImageAnimation;

    public ImageBtnAnimation(View imgaeViewBtn) {
        mImageView = imgaeViewBtn;
    }

    @Override
    protected void showFirstView() {
        mImageView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showAnimation() {
        if (mIsShow) {
            mImageView.setVisibility(View.VISIBLE);
            mImageAnimation = new TranslateAnimation(DISTANCE_X, 0, 0, 0);
        } else {
            mImageAnimation = new TranslateAnimation(0, DISTANCE_X, 0, 0);
            mImageAnimation.setAnimationListener(mListener);
        }
        // When hiding, a view that is already GONE is not animated, so hiding twice does nothing.
        // When showing, the view was just made visible, so this check always passes.
        if (mImageView.getVisibility() == View.VISIBLE) {
            mImageAnimation.setDuration(100);
            mImageView.startAnimation(mImageAnimation);
        }
    }
}
