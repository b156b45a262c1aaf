/*
 * Runs the multi-select edit mode of the list screen. Starting the mode inflates the edit menu,
 * puts the adapter into check mode and keeps the list's checkable helper. Each check change copies
 * the checked ids into the adapter and refreshes the title and the select-all button. Choosing
 * delete with at least one checked id opens a confirmation dialog whose positive button calls
 * removeCheckedItems, which finishes the mode and hands the ids to a background thread. Ending the
 * mode takes the adapter back out of check mode.
 */
package com.miui.antispam.firewall.transfer;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.android.mms.util.EditableListView.EditModeListener;
import com.android.mms.util.EditableListView.EditableListViewCheckable;
import com.miui.mmslite.R;

import java.util.HashSet;

class ActionModeCallback implements EditModeListener {
    final BlackListActivity activity;
    /**
     * Set in onCreateActionMode; update writes to it, so check-state callbacks must arrive only
     * after the mode has been created.
     */
    private mifx.miui.v5.view.EditActionMode mEditActionMode;
    private EditableListViewCheckable mCheckable;
    private MenuItem editMenuItem;

    ActionModeCallback(BlackListActivity blackListActivity) {
        this.activity = blackListActivity;
    }

    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        this.activity.getMenuInflater().inflate(R.menu.keywords_edit_mode_menu, menu);
        this.editMenuItem = menu.findItem(R.id.keyword_edit_mode_edit);
        // The edit entry from the inflated menu stays hidden while this mode is active.
        this.editMenuItem.setVisible(false);
        this.activity.adapter.enterCheckMode();
        this.mCheckable = this.activity.listView.getEditableListViewCheckable();
        // The cast expects an EditActionMode; any other ActionMode type throws ClassCastException
        // here.
        this.mEditActionMode = (mifx.miui.v5.view.EditActionMode) actionMode;
        this.mEditActionMode.setTitle(R.string.v5_edit_mode_title_empty);
        this.mEditActionMode.setButton(16908313, 17039360);
        this.mEditActionMode.setButton(16908314, R.string.check_all);
        return true;
    }

    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        return true;
    }

    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.button1:
                actionMode.finish();
                break;
            case android.R.id.button2:
                // Works as a toggle: if every row is already checked it clears them all, otherwise
                // it checks them all.
                if (this.mCheckable.isAllChecked()) {
                    this.mCheckable.checkNothing();
                    break;
                } else {
                    this.mCheckable.checkAll();
                    break;
                }
            default:
                break;
            case R.id.keyword_edit_mode_delete:
                HashSet<Long> checkedIds = activity.adapter.getCheckedIds();
                // A null or empty set does nothing, so no dialog appears when nothing is checked.
                if (checkedIds != null && checkedIds.size() > 0)
                    showRemoveConfirm(actionMode, checkedIds);
                break;
        }
        return true;
    }

    public void onDestroyActionMode(ActionMode actionMode) {
        this.activity.adapter.exitCheckMode();
    }

    private void showRemoveConfirm(ActionMode actionMode, HashSet<Long> hashSet) {
        new ixtavex.android.app.AlertDialogBuilder(this.activity).setTitle(R.string.dlg_remove_blacklist).setPositiveButton(R.string.dlg_remove_blacklist_ok, new RemoveConfirmClickListener(this, actionMode, hashSet)).setNegativeButton(17039360, null).show();
    }

    /**
     * Synchronized on this callback, so the hasSelection check and the thread start cannot
     * interleave between two confirmations. Finishing the mode first ends check mode through
     * onDestroyActionMode before removal begins, and the thread gets the same id set that the
     * dialog captured.
     */
    final synchronized void removeCheckedItems(ActionMode actionMode, HashSet<Long> hashSet) {
        if (!this.activity.hasSelection) {
            actionMode.finish();
            new RemoveCheckedItemsThread(this, hashSet).start();
        }
    }

    public void onCheckStateChanged(EditableListViewCheckable editableListViewCheckable) {
        // The helper's id set replaces the adapter's set, so the next bind draws the current
        // selection; setCheckedItem turns a null set into an empty one.
        HashSet<Long> checkedItemInIds = this.mCheckable.getCheckedItemInIds();
        this.activity.adapter.setCheckedItem(checkedItemInIds);
        update(editableListViewCheckable.count());
    }

    public void onVisibleViewCheckStateChanged(View view, boolean z) {
    }

    private void update(int i) {
        // A count of zero shows the empty title; otherwise the plural title takes the count, e.g.
        // 3 checked rows picks the plural form for 3 with 3 inserted.
        String string = i == 0 ? this.activity.getString(R.string.v5_edit_mode_title_empty) : this.activity.mActivity.getResources().getQuantityString(R.plurals.v5_edit_mode_title, this.mCheckable.count(), new Object[]{Integer.valueOf(this.mCheckable.count())});
        this.mEditActionMode.setTitle(string);
        // The initial check_all label is replaced here by deselect or select according to whether
        // every row is checked.
        if (this.mCheckable.isAllChecked()) {
            this.mEditActionMode.setButton(16908314, R.string.v5_deselect_all);
        } else {
            this.mEditActionMode.setButton(16908314, R.string.v5_select_all);
        }
    }
}
