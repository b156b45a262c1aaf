/*
 * Strategy interface through which ViewAccessibilityCompat forwards accessibility state-change
 * notifications for one View.
 */
package ixtavex.compat.accessibility;

import android.view.View;

interface AccessibilityImpl {
    void notifyStateChanged(View view);
}
