package mifx.miui.v5.view;

import android.view.ActionMode;

/**
 * Marks a callback whose wrapper, on a v5 theme, keeps the mark for the action bar to see.
 */
public interface MiuiActionModeCallback extends ActionMode.Callback {
}
