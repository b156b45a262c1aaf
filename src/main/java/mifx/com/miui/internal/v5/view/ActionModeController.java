/*
 * Contract for a view that binds to an ActionMode, animates its visibility and closes the mode.
 */
package mifx.com.miui.internal.v5.view;

import android.view.ActionMode;

public abstract interface ActionModeController {
    public abstract void initForMode(ActionMode mode);

    public abstract void animateToVisibility(int n);

    public abstract void closeMode();
}
