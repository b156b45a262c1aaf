/*
 * Accepts notifications and does nothing; ViewAccessibilityCompat selects it below Jelly Bean.
 */
package ixtavex.compat.accessibility;

import android.view.View;

class NoOpAccessibilityImpl implements AccessibilityImpl {
    @Override
    public void notifyStateChanged(View view) {

    }
}
