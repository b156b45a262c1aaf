/*
 * Reads values from a Context's theme and resources. Attribute lookups borrow a TypedValue from a
 * small shared pool and release it before returning. The bar-height getters recompute three static
 * heights from theme dimensions on every call. stateBits gives framework and app view-state
 * attributes single-bit flags in insertion order. A failed lookup returns -1, null or a caller
 * default, depending on the method.
 */
package mifx.miui.util;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.util.TypedValue;

import com.miui.mmslite.R;

import java.util.HashSet;

public class UiThemeHelper {
    /**
     * Created with size 4 and shared by every lookup method; each obtain below is paired with a
     * release on the same path.
     */
    static ObjectPool<TypedValue> typedValuePool = PoolFactory.createPool(new TypedValueFactory(),
            4);
    static int sReserved = -1;
    /**
     * These heights start at -1 until updateBarDimens overwrites them.
     */
    static int editModeBarHeight = -1;
    static int actionBarOverlayHeight = -1;
    static int splitActionBarOverlayHeight = -1;

    /**
     * Maps a state attribute id to its bit flag.
     */
    static SparseArray<Integer> stateBits = new SparseArray<Integer>();
    static SparseArray<int[]> sViewStates = new SparseArray<int[]>();
    private static HashSet<String> ignoredPackages ;

    static {
        // Each put takes its bit from the current map size: focused gets 1, enabled 1 << 1 = 2,
        // checkable 4, and so on up to 1 << 16 for the last app attribute. This holds only if all
        // 17 ids are distinct. A repeated id would overwrite its entry without growing the map, so
        // the next attribute would reuse a bit.
        stateBits.put(android.R.attr.state_focused, 1);
        stateBits.put(android.R.attr.state_enabled, 1 << stateBits.size());
        stateBits.put(android.R.attr.state_checkable, 1 << stateBits.size());
        stateBits.put(android.R.attr.state_checked, 1 << stateBits.size());
        stateBits.put(android.R.attr.state_selected, 1 << stateBits.size());
        stateBits.put(android.R.attr.state_active, 1 << stateBits.size());
        stateBits.put(android.R.attr.state_single, 1 << stateBits.size());
        stateBits.put(android.R.attr.state_first, 1 << stateBits.size());
        stateBits.put(android.R.attr.state_middle, 1 << stateBits.size());
        stateBits.put(android.R.attr.state_last, 1 << stateBits.size());
        stateBits.put(android.R.attr.state_pressed, 1 << stateBits.size());
        stateBits.put(android.R.attr.state_empty, 1 << stateBits.size());
        stateBits.put(android.R.attr.state_activated, 1 << stateBits.size());
        stateBits.put(R.attr.state_single, 1 << stateBits.size());
        stateBits.put(R.attr.state_first, 1 << stateBits.size());
        stateBits.put(R.attr.state_middle, 1 << stateBits.size());
        stateBits.put(R.attr.state_last, 1 << stateBits.size());
    }

    /**
     * With resolveRefs true, resolveAttribute follows references to the final value. Its data is
     * returned, or -1 when the theme does not define the version attribute.
     */
    public static int getUiVersion(Context context) {
        TypedValue tv = typedValuePool.obtain();

        int result;

        if (context.getTheme().resolveAttribute(R.attr.miui_ui_version, tv, true)) {
            result = tv.data;
        } else {
            result = -1;
        }

        typedValuePool.release(tv);

        return result;
    }

    /**
     * True only when the version attribute resolves to exactly 5; an undefined attribute gives -1
     * and so false.
     */
    public static boolean isUiVersion5(Context context) {
        return getUiVersion(context) == 5;
    }

    /**
     * Returns a resourceId for given attribute resolved in the context's theme
     */
    public static int resolveAttrResourceId(Context context, int attr) {
        TypedValue tv = typedValuePool.obtain();

        int resourceId;

        // -1 means the theme does not define attr.
        if (context.getTheme().resolveAttribute(attr, tv, true)) {
            resourceId = tv.resourceId;
        } else {
            resourceId = -1;
        }

        typedValuePool.release(tv);

        return resourceId;
    }

    /**
     * Returns a Drawable resolved in the context's theme
     */
    public static Drawable getDrawable(Context context, int attr) {
        Drawable drawable = null ;

        int resId = resolveAttrResourceId(context, attr);
        // Only positive ids are loaded, so the -1 returned for an undefined attribute yields null
        // rather than a resource lookup.
        if (resId > 0) {
            drawable = context.getResources().getDrawable(resId);
        }

        return drawable;
    }

    /**
     * Returns the color associated with the specified attribute
     */
    public static int getThemeColor(Context context, int themeAttr) {
        // An undefined attribute passes -1 to getColor, which throws Resources.NotFoundException
        // instead of returning a color.
        return context.getResources().getColor(
                resolveAttrResourceId(context, themeAttr));
    }

    /**
     * Returns the theme settings for a particular boolean attribute. If the
     * requested attribute is not defined in the theme, then the default value
     * is returned.
     */
    public static boolean getThemeBoolean(Context context, int themeAttr,
            boolean defaultValue) {
        boolean ret = false;

        TypedValue tv = typedValuePool.obtain();

        if (context.getTheme().resolveAttribute(themeAttr, tv, true)) {
            // A defined attribute counts as true only if it is a boolean with nonzero data. A
            // defined non-boolean value gives false, not defaultValue.
            ret = tv.type == TypedValue.TYPE_INT_BOOLEAN && tv.data != 0;
        } else {
            ret = defaultValue;
        }

        typedValuePool.release(tv);
        return ret;
    }

    static {
        ignoredPackages = new HashSet<String>();
        ignoredPackages.add("com.facebook.orca");
    }

    private static void updateBarDimens(Context context) {
        // All three heights are reset to 0 before the version check, so on any theme other than
        // version 5 every getter returns 0.
        editModeBarHeight = 0;
        actionBarOverlayHeight = 0;
        splitActionBarOverlayHeight = 0;

        if (isUiVersion5(context)) {
            Drawable bgDrawable = getDrawable(context,
                    R.attr.v5_bottom_bar_bg);
            // The edit-mode bar height is read only when the bottom bar background attribute
            // resolves to a drawable; otherwise it stays 0 while the two overlay heights are still
            // read.
            if (bgDrawable != null) {
                Rect padding = new Rect();
                bgDrawable.getPadding(padding);
                editModeBarHeight = context.getResources().getDimensionPixelSize(R.dimen.v5_edit_mode_bar_height);
            }
            actionBarOverlayHeight = context.getResources().getDimensionPixelSize(R.dimen.v5_action_bar_overlay_height);
            splitActionBarOverlayHeight = context.getResources().getDimensionPixelSize(R.dimen.v5_split_action_bar_overlay_height);
        }
    }

    /**
     * Each getter recomputes all three heights from the context passed in before returning one, so
     * the result follows that context rather than an earlier call.
     */
    public static int getEditModeBarHeight(Context context) {
        updateBarDimens(context);
        return editModeBarHeight;
    }

    public static int getActionBarOverlayHeight(Context context) {
        updateBarDimens(context);
        return actionBarOverlayHeight;
    }

    public static int getSplitActionBarOverlayHeight(Context context) {
        updateBarDimens(context);
        return splitActionBarOverlayHeight;
    }

}
