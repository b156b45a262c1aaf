/*
 * Sits between the list's multi-choice mode and a client listener, passing each callback on to the
 * client and adding the list's own bookkeeping. The list holds the mode only after a successful
 * create and loses it on destroy. Each mode is cast to EditActionMode, so modes of any other type
 * fail here.
 */
package mifx.miui.v5.widget;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;

import mifx.miui.v5.view.EditActionMode;

class MultiChoiceModeWrapper implements AbsListView.MultiChoiceModeListener {

    final EditableListView listView;

    private AbsListView.MultiChoiceModeListener wrappedListener;

    public MultiChoiceModeWrapper(EditableListView listView) {
        this.listView = listView;
    }

    public void setWrapped(AbsListView.MultiChoiceModeListener listener) {
        wrappedListener = listener;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return wrappedListener.onPrepareActionMode(mode, menu);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        wrappedListener.onDestroyActionMode(mode);
        listView.mActionMode = null;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        boolean result = wrappedListener.onCreateActionMode(mode, menu);
        if (result) {
            listView.mActionMode = (EditActionMode) mode;
        }
        return result;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        EditActionMode editMode = (EditActionMode) mode;
        // button1 ends the mode. button2 checks every row, or unchecks every row if all are
        // already checked. The client still receives both clicks afterwards.
        if (item.getItemId() == android.R.id.button1) {
            editMode.finish();
        } else if (item.getItemId() == android.R.id.button2) {
            if (listView.isAllChecked()) {
                listView.uncheckAll();
            } else {
                listView.checkAll();
            }
        }
        return wrappedListener.onActionItemClicked(editMode, item);
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
            boolean checked) {
        // getChildAt takes an index among the visible children. For example, position 12 with
        // first visible position 10 gives child 2. An off-screen row gives null.
        listView.updateCheckState(listView.getChildAt(position - listView.getFirstVisiblePosition()),
                position, id);
        listView.updateActionMode((EditActionMode) mode);
        wrappedListener.onItemCheckedStateChanged(mode, position, id, checked);
    }
}
