/*
 * When a heart's animation ends, this clears it and advances the owning relationship view's shared
 * heartCount. It then shows the next heart with showAnim. Once heartCount reaches the child count,
 * the sequence stops, so heartCount indexes the heart currently animating.
 */
package com.xiaomi.mms.utils.finance;

import android.view.View;
import android.view.animation.Animation;

class OwnerChildAnimationListener implements Animation.AnimationListener {
    final RelationshipView owner;

    OwnerChildAnimationListener(RelationshipView owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.owner.relationshipHearts.getChildAt(this.owner.heartCount).clearAnimation();
        ++this.owner.heartCount;
        if (this.owner.heartCount < this.owner.relationshipHearts.getChildCount()) {
            View view = this.owner.relationshipHearts.getChildAt(this.owner.heartCount);
            view.setVisibility(View.VISIBLE);
            view.startAnimation(this.owner.showAnim);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
