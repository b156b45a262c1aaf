/*
 * Text view that always scrolls its text as a marquee, by reporting itself focused and forcing
 * marquee ellipsizing.
 */
package mifx.miui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {
    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context) {
        super(context);
    }

    /**
     * The marquee only runs while the view is focused, so this keeps it running without real
     * focus.
     */
    public boolean isFocused() {
		return true;
	}

	public void setEllipsize(TextUtils.TruncateAt where) {
		// The given mode is ignored.
		super.setEllipsize(TextUtils.TruncateAt.MARQUEE);
	}
}
