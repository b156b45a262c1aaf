/*
 * Runs when the percentage count finishes: it makes the activity's awardsImageView visible and
 * fades it from transparent to opaque over 2000 ms. setFillAfter keeps it opaque once the fade
 * ends.
 */
package com.xiaomi.mms.utils.finance;

import android.view.View;
import android.view.animation.AlphaAnimation;

class ImageFadeListener implements AnimationEndListener {
    final FinanceDetailsActivity activity;

    ImageFadeListener(FinanceDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(2000);
        activity.awardsImageView.setVisibility(View.VISIBLE);
        activity.awardsImageView.startAnimation(alphaAnimation);
    }
}
