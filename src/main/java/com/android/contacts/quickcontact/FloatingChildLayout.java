package com.android.contacts.quickcontact;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds one child that grows out of, and shrinks back into, a target rectangle on screen.
 */
public class FloatingChildLayout extends FrameLayout {
    private static final long ANIMATION_DURATION = 200;
    private static final float HIDDEN_SCALE = 0.5f;

    private final Rect mTargetScreen = new Rect();

    public FloatingChildLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The rectangle the child comes from; null or empty means the child's own centre. */
    public void setChildTargetScreen(Rect targetScreen) {
        if (targetScreen == null) {
            mTargetScreen.setEmpty();
        } else {
            mTargetScreen.set(targetScreen);
        }
    }

    /** Shows the child and runs the given runnable, if any, once it is shown. */
    public void showChild(Runnable onAnimationEndRunnable) {
        View child = getChildAt(0);
        child.setScaleX(HIDDEN_SCALE);
        child.setScaleY(HIDDEN_SCALE);
        child.setAlpha(0f);
        animateChild(child, 1f, 1f, onAnimationEndRunnable);
    }

    /** Hides the child and runs the given runnable, if any, once it is hidden. */
    public void hideChild(Runnable onAnimationEndRunnable) {
        animateChild(getChildAt(0), HIDDEN_SCALE, 0f, onAnimationEndRunnable);
    }

    private void animateChild(View child, float scale, float alpha, Runnable onAnimationEndRunnable) {
        if (!mTargetScreen.isEmpty()) {
            int[] location = new int[2];
            child.getLocationOnScreen(location);
            child.setPivotX(mTargetScreen.exactCenterX() - location[0]);
            child.setPivotY(mTargetScreen.exactCenterY() - location[1]);
        }
        child.animate().cancel();
        child.animate().scaleX(scale).scaleY(scale).alpha(alpha).setDuration(ANIMATION_DURATION)
                .withEndAction(onAnimationEndRunnable);
    }
}
