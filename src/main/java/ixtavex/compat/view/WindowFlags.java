/*
 * Chooses the window flag value for a menu-key request by SDK level at class load. It adds that
 * flag to a Window only when DeviceQuirks reports the device needs it.
 */
package ixtavex.compat.view;

import app.util.DeviceQuirks;

import android.os.Build;
import android.view.Window;

public class WindowFlags {
    public static int FLAG_NEEDS_MENU_KEY;

    private static int menuKeyFlag = 0x40000000;
    private static int legacyMenuKeyFlag = 0x08000000;

    static {
        // Below Ice Cream Sandwich neither branch runs, leaving the flag 0, so addFlags adds
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            FLAG_NEEDS_MENU_KEY = menuKeyFlag;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            FLAG_NEEDS_MENU_KEY = legacyMenuKeyFlag;
        }
    }

    public static void applyMenuKeyFlag(Object o) {
        if (DeviceQuirks.needsMenuKeyFix()) {
            Window window = (Window) o;
            window.addFlags(FLAG_NEEDS_MENU_KEY);
        }
    }
}
