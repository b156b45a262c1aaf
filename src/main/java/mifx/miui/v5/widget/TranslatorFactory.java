/*
 * Builds a ScrollTranslator for a view group and initialises it with optional offsets. A null
 * group yields null.
 */
package mifx.miui.v5.widget;

import android.view.ViewGroup;

/**
 * Creates the translator for a ViewGroup.
 */
public class TranslatorFactory {

    public static Translator createTranslator(ViewGroup viewGroup){
        return createTranslatorWithOffsets(viewGroup, null);
    }
    
    public static Translator createTranslatorWithOffsets(ViewGroup viewGroup, int[] position) {
        Translator t = null;
        if (viewGroup != null) {
            t = new ScrollTranslator(viewGroup);
            // init gets the group again, together with the offsets, which are null when called
            // from createTranslator.
            t.init(viewGroup, position);
        }
        return t;
    }
}
