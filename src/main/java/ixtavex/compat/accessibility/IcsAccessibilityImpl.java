/*
 * Reports an accessibility state change by invoking the View's
 * notifySubtreeAccessibilityStateChangedIfNeeded method by name through ReflectionInvoker;
 * ViewAccessibilityCompat uses it from KitKat on.
 */
package ixtavex.compat.accessibility;

import android.view.View;

import com.xiaomi.common.library.reflect.ReflectionInvoker;

class IcsAccessibilityImpl extends NoOpAccessibilityImpl {
    @Override
    public void notifyStateChanged(View view) {
        ReflectionInvoker.invokeMethod(view, "notifySubtreeAccessibilityStateChangedIfNeeded");
    }
}
