package com.xiaomi.mms.utils.finance;

/**
 * Callback a number count animation calls when it finishes; ImageFadeListener implements it.
 */
public interface AnimationEndListener {
    void onAnimationEnd();
}
