/*
 * Hooks Preference's three-argument constructor and onBindView. After the original constructor
 * runs, a boolean is read from the StyleableAttrs.styleableAttrs26 set using the same attrs and
 * defStyle. That value is handed to PreferenceCompat.setRightArrow, so the arrow setting can come
 * from XML.
 */
package com.miui.internal.variable.v14;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import ixtavex.compat.preference.PreferenceCompat;

import com.miui.mmslite.StyleableAttrs;

public class Android_Preference_Preference_class extends
        com.miui.internal.variable.Android_Preference_Preference_class {

    @Override
    public void buildProxy() {
        attachConstructor("(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
        attachMethod("onBindView", "(Landroid/view/View;)V");
    }

    @Override
    protected void handle() {
        handle_init_(0, null, null, null, 0);
        handleOnBindView(0, null, null);
    }

    protected void handle_init_(long handle, Preference thiz, Context context, AttributeSet attrs, int defStyle) {
        original_init_(handle, thiz, context, attrs, defStyle);
        // The attributes are read after the original constructor, so the preference is fully set
        // up before setRightArrow touches it.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.styleableAttrs26, defStyle, 0);
        // Index 1 of styleableAttrs26 is read, and when the attribute is absent the default true
        // turns the arrow on.
        boolean hasArrow = typedArray.getBoolean(1, true);
        PreferenceCompat.setRightArrow(thiz, hasArrow);
    }

    protected void handleOnBindView(long handle, Preference thiz, View view) {
    }

    protected native void original_init_(long handle, Preference thiz, Context context,
            AttributeSet attrs, int defStyle);

    protected native void originalOnBindView(long handle, Preference thiz, View view);

}
