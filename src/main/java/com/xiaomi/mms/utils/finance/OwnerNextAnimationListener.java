/*
 * When an animation ends, starts hideAnim on the heart at the owner's current heartCount;
 * heartCount must still be below the child count, or getChildAt yields no view.
 */
package com.xiaomi.mms.utils.finance;

import android.view.animation.Animation;

class OwnerNextAnimationListener implements Animation.AnimationListener {
    final RelationshipView owner;

    OwnerNextAnimationListener(RelationshipView owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.owner.relationshipHearts.getChildAt(this.owner.heartCount).startAnimation(this.owner.hideAnim);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
