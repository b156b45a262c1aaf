package ixtavex.com.android.internal.app;

import android.app.Activity;
import android.content.Context;
import android.view.ActionMode;
import android.view.View;

import com.android.internal.view.StandaloneActionMode;
import com.android.internal.widget.ActionBarContextView;

import mifx.miui.v5.app.MiuiActionBar;
import mifx.miui.v5.view.ActionModeCallback;
import mifx.miui.v5.view.EditActionMode;
import mifx.miui.v5.view.SearchActionMode;

/**
 * The action bar ActionBarActivity builds. Its action modes open on the context bar: a callback
 * marked ActionModeCallback gets a SearchActionMode, any other an EditActionMode.
 */
public class ActionBarImpl extends MiuiActionBar {
    private final ActionBarContextView mContextView;

    public ActionBarImpl(Activity activity) {
        super(activity);
        mContextView = (ActionBarContextView) activity.getWindow().getDecorView()
                .findViewById(com.android.internal.R.id.action_context_bar);
    }

    /** Back first collapses an expanded action view. */
    public void handleBackPressed() {
        collapseActionView();
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        mContextView.killMode();
        Context context = mContextView.getContext();
        StandaloneActionMode mode = callback instanceof ActionModeCallback
                ? new SearchActionMode(context, mContextView, callback)
                : new EditActionMode(context, mContextView, callback);
        if (!callback.onCreateActionMode(mode, mode.getMenu())) {
            return null;
        }
        mode.invalidate();
        mContextView.initForMode(mode);
        mContextView.setVisibility(View.VISIBLE);
        return mode;
    }
}
