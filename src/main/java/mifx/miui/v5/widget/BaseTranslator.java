package mifx.miui.v5.widget;

import android.view.ViewGroup;

/**
 * A translator of one root, which a drag moves the way a scroll does.
 */
abstract class BaseTranslator extends Translator {
    protected final ViewGroup mRoot;

    BaseTranslator(ViewGroup root) {
        mRoot = root;
    }

    @Override
    public void init(ViewGroup root, int[] position) {
        reset();
    }

    @Override
    public void updateProgress(float progress, boolean isFlingingUp) {
        translate(progress, isFlingingUp);
    }
}
