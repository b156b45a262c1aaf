package com.android.mms.ui;

import android.content.Context;
import android.util.AttributeSet;

import ixtavex.android.preference.DialogListPreference;

/**
 * A list preference whose choice dialog may carry its own title.
 */
public class ValueListPreference extends DialogListPreference {
    public ValueListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListTitleId(int titleId) {
        setDialogTitle(titleId);
    }
}
