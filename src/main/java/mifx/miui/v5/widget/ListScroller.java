package mifx.miui.v5.widget;

import android.view.ViewGroup;

/**
 * Applies a scroll position to the children of a root: the farthest move is a quarter of the
 * root's width, reached by children as far down as its height.
 */
class ListScroller {
    private final ViewGroup mRoot;
    private boolean mFlingingUp;

    ListScroller(ViewGroup root) {
        mRoot = root;
    }

    void setFlingingUp(boolean flingingUp) {
        mFlingingUp = flingingUp;
    }

    void scrollTo(float position) {
        ScrollTranslator.applyTranslation(mRoot, mRoot.getWidth() / 4, mRoot.getHeight(), position, mFlingingUp);
    }

    /** A move of no distance puts every child back in place. */
    void cancel() {
        ScrollTranslator.applyTranslation(mRoot, 0, mRoot.getHeight(), 1f, mFlingingUp);
    }
}
