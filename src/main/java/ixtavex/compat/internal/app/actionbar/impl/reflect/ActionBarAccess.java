package ixtavex.compat.internal.app.actionbar.impl.reflect;

import android.view.View;

import com.xiaomi.common.library.reflect.ReflectionInvoker;

/**
 * Reaches, by name, the members that an action bar implementation holds beyond the public API: the
 * display flags some vendors' bars add, and the view that draws the bar.
 */
public class ActionBarAccess {

    public static boolean supportsDisplayFlags(Object actionBar) {
        try {
            actionBar.getClass().getMethod("setDisplayFlags", int.class);
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    public static void setDisplayFlags(Object actionBar, int flags) {
        ReflectionInvoker.invokeMethod(actionBar.getClass(), actionBar, "setDisplayFlags",
                new Class<?>[] {int.class}, new Object[] {flags});
    }

    /** The platform bar keeps its view as mDecorToolbar; null when the bar has no such field. */
    public static View getActionBarView(Object actionBar) {
        Object view = ReflectionInvoker.getField(actionBar, "mDecorToolbar");
        return view instanceof View ? (View) view : null;
    }
}
