/*
 * Hides the fragment's warning bar when the animation ends; start and repeat events are ignored.
 */
package com.xiaomi.mmslite.xmsf.account.ui;

import android.view.View;
import android.view.animation.Animation;

class HideOnAnimationEndListener implements Animation.AnimationListener {
    final MiCloudSettingsFragment fragment;

    HideOnAnimationEndListener(MiCloudSettingsFragment fragment) {
        this.fragment = fragment;
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
        // GONE rather than INVISIBLE also gives up the bar's layout space.
        this.fragment.mWarnBar.setVisibility(View.GONE);
    }

    public void onAnimationRepeat(Animation animation) {
    }
}
