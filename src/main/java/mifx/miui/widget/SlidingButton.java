package mifx.miui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * An on/off control that a tap or a slide switches, telling its listener the new state.
 */
public class SlidingButton extends CheckBox {

    public interface OnCheckedChangedListener {
        void onCheckedChanged(boolean isChecked);
    }

    public SlidingButton(Context context) {
        super(context);
    }

    public SlidingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangedListener(final OnCheckedChangedListener listener) {
        setOnCheckedChangeListener(listener == null ? null : new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                listener.onCheckedChanged(isChecked);
            }
        });
    }
}
