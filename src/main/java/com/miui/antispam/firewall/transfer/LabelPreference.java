/*
 * Preference that writes a label, read from a styled attribute, into the bound view's label
 * TextView. Unless the second attribute turns showDrawable on, the label's compound drawables are
 * cleared every time the view is bound.
 */
package com.miui.antispam.firewall.transfer;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.miui.mmslite.R;
import com.miui.mmslite.StyleableAttrs;

public class LabelPreference extends Preference {

    private boolean showDrawable;

    private String mLabel;
    
    public LabelPreference(Context context) {
        this(context, null);
    }

    public LabelPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attribute 0 supplies the label text and attribute 1 the drawable flag, which defaults to
        // false; the array is recycled once both are read.
        final TypedArray a = context.obtainStyledAttributes(attrs,
                StyleableAttrs.labelPreferenceAttrs);

        mLabel = a.getString(0);
        showDrawable = a.getBoolean(1, false);
        a.recycle();
    }

    @Override
    protected void onBindView(View view) {
        TextView labelView = (TextView) view.findViewById(R.id.label);
        // Layouts without a label view are bound without any change.
        if (labelView != null) {
        	labelView.setText(mLabel);
            if (!showDrawable) {
            	// Clears drawables on all four sides, so a drawable left over from the layout or a
            	// recycled view is removed.
            	labelView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
        super.onBindView(view);
    }
   
}
