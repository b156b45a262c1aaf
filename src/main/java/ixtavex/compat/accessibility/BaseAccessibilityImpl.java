package ixtavex.compat.accessibility;

import android.view.View;

import com.xiaomi.common.library.reflect.ReflectionInvoker;

/**
 * Calls the View method of Jelly Bean up to KitKat, which later SDKs no longer compile against,
 * by name.
 */
class BaseAccessibilityImpl implements AccessibilityImpl {
    @Override
    public void notifyStateChanged(View view) {
        ReflectionInvoker.invokeMethod(view, "notifyAccessibilityStateChanged");
    }
}
