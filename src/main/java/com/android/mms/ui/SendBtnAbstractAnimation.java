/*
 * Base for send-button animations that acts only when the requested shown state changes. The first
 * change shows the initial view without animating, and each later change runs the subclass's
 * animation.
 */
package com.android.mms.ui;

public abstract class SendBtnAbstractAnimation {
    public static final int INTERVAL = 100;

    protected boolean mIsFirst = true;
    protected boolean mIsShow;
    protected boolean mMxStyle;

    protected abstract void showFirstView();

    protected abstract void showAnimation();

    public void showAnimation(boolean isShow) {
        if (mIsShow == isShow) {
            return;
        }
        mIsShow = isShow;
        if (mIsFirst) {
            mIsFirst = false;
            showFirstView();
            return;
        }
        showAnimation();
    }

    public void setMxStyle(boolean is) {
        mMxStyle = is;
    }
}
