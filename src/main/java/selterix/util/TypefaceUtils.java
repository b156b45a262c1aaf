package selterix.util;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Stand-in for the system theme's font replacement, which this app cannot have: no theme font is
 * installed, so no style is overridden and no typeface replaced.
 */
public class TypefaceUtils {

    /**
     * The style every typeface reports while a theme font is on; negative for none.
     */
    public static int getOverrideStyle() {
        return -1;
    }

    /**
     * The theme's typeface to draw with instead of the given one; null to keep it.
     */
    public static Typeface getReplacementTypeface(Paint paint, Typeface typeface) {
        return null;
    }
}
