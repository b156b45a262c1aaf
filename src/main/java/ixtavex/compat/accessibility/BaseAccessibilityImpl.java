package ixtavex.compat.accessibility;

import android.view.View;

/**
 * Calls the View method directly; selected for Jelly Bean up to KitKat.
 */
class BaseAccessibilityImpl implements AccessibilityImpl {
    @Override
    public void notifyStateChanged(View view) {
        view.notifyAccessibilityStateChanged();
    }
}
