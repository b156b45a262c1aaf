package mifx.miui.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.miui.mmslite.R;

/**
 * A preference that shows a value, such as an account name or a size, at the end of its row.
 */
public class ValuePreference extends Preference {
    private CharSequence mValue;

    public ValuePreference(Context context) {
        this(context, null);
    }

    public ValuePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.preference_widget_value);
    }

    public void setValue(CharSequence value) {
        mValue = value;
        notifyChanged();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ((TextView) view.findViewById(R.id.value)).setText(mValue);
    }
}
