/*
 * Adds a press-to-scale effect to a check box. Styled attributes supply the animation duration and
 * whether the effect is on. Touch events start AnimatorSets that scale the view, and one shared
 * CheckBoxAnimationListener keeps mPlayingAnimation in step with them. Measurement falls back to
 * the button drawable's size when the parent offers no space.
 */
package com.xiaomi.photo.image;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.android.internal.R;
import com.miui.mmslite.StyleableAttrs;

import java.util.ArrayList;

/**
 * Check box that scales up while pressed. It scales back on release, on cancel, or when the finger
 * drifts away. A press during a running scale does not start another. With the animation flag off it behaves as a plain check box.
 */
public class FloatingCheckBox extends CheckBox {
    private AnimatorListenerAdapter animatorListener;
    private Drawable buttonDrawable;
    private int duration;
    private float downX = 0.0f;
    private float downY = 0.0f;
    /**
     * Written by the listener and read on a down event; package-private so the listener can reach
     * it.
     */
    boolean mPlayingAnimation = false;
    private boolean mAnimate = false;

    public FloatingCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.animatorListener = new CheckBoxAnimationListener(this);
        loadAttributes(context, attrs);
    }

    public FloatingCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.animatorListener = new CheckBoxAnimationListener(this);
        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, StyleableAttrs.floatingCheckBox);
        // Attribute index 0 gives the duration in milliseconds, 2000 when absent; index 1 turns
        // the effect on and is off when absent.
        this.duration = attributes.getInt(0, 2000);
        this.mAnimate = attributes.getBoolean(1, false);
        attributes.recycle();
        loadButtonDrawable(context, attrs, 0);
    }

    private void loadButtonDrawable(Context context, AttributeSet attrs, int defStyle) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CompoundButton, defStyle, 0);
        // The drawable is kept only for the fallback size computed in onMeasure.
        this.buttonDrawable = attributes.getDrawable(1);
        attributes.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result;
        if (!this.mAnimate) {
            return super.onTouchEvent(event);
        }
        // Action codes 0, 1, 2 and 3 are down, up, move and cancel. Down grows the box to twice
        // its size unless an animation is running, while up and cancel always shrink it. The event
        // still reaches the check box afterwards, so toggling works as usual.
        if (event.getAction() == 0) {
            if (!this.mPlayingAnimation) {
                createScaleAnimator(2.0f).start();
            }
            this.downX = event.getX();
            this.downY = event.getY();
        } else if (event.getAction() == 1) {
            createScaleAnimator(1.0f).start();
        } else if (event.getAction() == 2) {
            int height = getMeasuredHeight();
            int width = getMeasuredWidth();
            int moveX = (int) event.getX();
            int moveY = (int) event.getY();
            // Shrink back once the finger leaves half the view's size from where it went down.
            if (Math.abs(moveX - this.downX) >= width / 2 || Math.abs(moveY - this.downY) >= height / 2) {
                createScaleAnimator(1.0f).start();
            }
        } else if (event.getAction() == 3) {
            createScaleAnimator(1.0f).start();
        }
        result = super.onTouchEvent(event);
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        int measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        // The drawable is used only when either spec size is 0: a 48 by 48 drawable with 4 pixels
        // of padding on each side gives 56 by 56. Without a drawable the spec sizes are set
        // unchanged, so one of them stays 0.
        if (measuredHeight == 0 || measuredWidth == 0) {
            if (this.buttonDrawable != null) {
                int drawableHeight = this.buttonDrawable.getIntrinsicHeight() + getPaddingBottom();
                measuredHeight = getPaddingTop() + drawableHeight;
                int drawableWidth = this.buttonDrawable.getIntrinsicWidth();
                measuredWidth = (drawableWidth + getPaddingLeft()) + getPaddingRight();
            }
            setMeasuredDimension(measuredWidth, measuredHeight);
        }
    }

    /**
     * Only the end value is given, so each animator runs from the view's current scale to the
     * target and can reverse a grow that is part-way done.
     */
    private AnimatorSet createScaleAnimator(float value) {
        ArrayList<Animator> animators = new ArrayList<>();
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(this, "scaleX", new float[]{value});
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(this, "scaleY", new float[]{value});
        animators.add(scaleX);
        animators.add(scaleY);
        animatorSet.setDuration((long) this.duration);
        animatorSet.playTogether(animators);
        animatorSet.addListener(this.animatorListener);
        return animatorSet;
    }
}
