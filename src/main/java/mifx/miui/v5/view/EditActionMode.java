package mifx.miui.v5.view;

import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.android.internal.view.StandaloneActionMode;
import com.android.internal.widget.ActionBarContextView;

/**
 * Action mode of the edit bar: a title and two buttons (android.R.id.button1 and button2), which
 * are items on the bar that reach the callback's onActionItemClicked. Finishing hides the bar.
 */
public class EditActionMode extends StandaloneActionMode {
    private final ActionBarContextView mBar;

    public EditActionMode(Context context, ActionBarContextView bar, ActionMode.Callback callback) {
        super(context, bar, callback, true);
        mBar = bar;
    }

    public void setButton(int id, int titleId) {
        MenuItem item = getMenu().findItem(id);
        if (item == null) {
            item = getMenu().add(Menu.NONE, id, Menu.NONE, titleId);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            item.setTitle(titleId);
        }
    }

    @Override
    public void finish() {
        super.finish();
        mBar.setVisibility(View.GONE);
    }
}
