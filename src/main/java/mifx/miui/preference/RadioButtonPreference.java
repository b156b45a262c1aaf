package mifx.miui.preference;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

import com.miui.mmslite.R;

/**
 * One choice of a group, shown with a radio button: a click checks it, and clicking it again
 * leaves it checked. The screen unchecks the other choices.
 */
public class RadioButtonPreference extends CheckBoxPreference {
    public RadioButtonPreference(Context context) {
        this(context, null);
    }

    public RadioButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.preference_widget_radiobutton);
    }

    @Override
    protected void onClick() {
        if (!isChecked()) {
            super.onClick();
        }
    }
}
