/*
 * Tracks whether a FloatingCheckBox scale animation is running by setting the box's shared
 * mPlayingAnimation flag on start and clearing it on end; the box's touch handling reads this flag
 * to avoid restarting the grow effect.
 */
package com.xiaomi.photo.image;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class CheckBoxAnimationListener extends AnimatorListenerAdapter {
    final FloatingCheckBox checkBox;

    CheckBoxAnimationListener(FloatingCheckBox checkBox) {
        this.checkBox = checkBox;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        this.checkBox.mPlayingAnimation = false;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        this.checkBox.mPlayingAnimation = true;
    }
}
