package mifx.miui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup that holds the given view at its own size, shown hanging from an anchor.
 */
public class DropDownPopupWindow extends PopupWindow {
    public DropDownPopupWindow(Context context, View contentView) {
        super(context);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
