/*
 * Passes every action mode callback straight to the wrapped one and, when the mode is destroyed,
 * also resets the owning ActionBarActivity's context bar and action mode state.
 */
package ixtavex.android.app;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

class ActionModeCallbackWrapper implements ActionMode.Callback {

    final ActionBarActivity activity;
    private final ActionMode.Callback wrappedCallback;

    public ActionModeCallbackWrapper(ActionBarActivity activity, ActionMode.Callback wrappedCallback) {
        this.activity = activity;
        this.wrappedCallback = wrappedCallback;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return wrappedCallback.onCreateActionMode(mode, menu);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return wrappedCallback.onPrepareActionMode(mode, menu);
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return wrappedCallback.onActionItemClicked(mode, item);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // The wrapped callback runs first, while the context bar is still shown and
        // activity.mActionMode is still set.
        wrappedCallback.onDestroyActionMode(mode);
        if (activity.mActionModeView != null) {
            activity.mActionModeView.setVisibility(View.GONE);
        }
        if (activity.mActionModeView != null) {
            activity.mActionModeView.removeAllViews();
        }
        Window.Callback cb = activity.getWindow().getCallback();
        if (cb != null && !activity.getWindow().isDestroyed()) {
            try {
                // Reports the mode still stored in the activity, which is cleared only afterwards.
                cb.onActionModeFinished(activity.mActionMode);
            } catch (AbstractMethodError ame) {
                // Older apps might not implement this callback method.
            }
        }
        // Clearing the field lets the next startActionMode begin without finishing a stale mode.
        activity.mActionMode = null;
    }
}
