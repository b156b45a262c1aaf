/*
 * applyTheme returns the typed array it is given, without changing it.
 */
package selterix.sdk.theme;

import android.content.res.TypedArray;

public class ThemeHelper {


    public static TypedArray applyTheme(TypedArray typedArray) {
        return typedArray;
    }

}
