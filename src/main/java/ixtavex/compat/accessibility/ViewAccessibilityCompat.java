/*
 * Picks one accessibility implementation at class load from the running SDK level and forwards
 * every notifyStateChanged call to it. Example: SDK 17 lies between Jelly Bean (16) and KitKat
 * (19), so the reflective Base version is used.
 */
package ixtavex.compat.accessibility;

import android.os.Build;
import android.view.View;

public class ViewAccessibilityCompat {
    static AccessibilityImpl impl;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            impl = new IcsAccessibilityImpl();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            impl = new BaseAccessibilityImpl();
        } else {
            impl = new NoOpAccessibilityImpl();
        }
    }

    public static void notifyStateChanged(View view) {
        impl.notifyStateChanged(view);
    }
}
