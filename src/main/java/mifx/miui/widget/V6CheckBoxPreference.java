package mifx.miui.widget;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

import com.miui.mmslite.R;

/**
 * A check box preference shown as a switch at the end of its row.
 */
public class V6CheckBoxPreference extends CheckBoxPreference {
    public V6CheckBoxPreference(Context context) {
        this(context, null);
    }

    public V6CheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.preference_widget_switch);
    }
}
