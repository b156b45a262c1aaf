package mifx.miui.util;

import android.widget.ImageView;

public class IconUtils {

    /**
     * A disabled item's icon is dimmed like its text; a missing icon view is left alone.
     */
    public static void updateEnabledState(ImageView icon, boolean enabled) {
        if (icon != null) {
            icon.setEnabled(enabled);
            icon.setAlpha(enabled ? 1f : 0.3f);
        }
    }
}
