/*
 * Action-mode listener for the exception list's multi-select mode. While rows are checked, it
 * shows the edit menu. Its delete item reads the checked ids from the setting activity and asks
 * for confirmation. The ids and the mode are handed to DeleteConfirmListener to act on when
 * confirmed.
 */
package com.android.contacts.preference;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;

import ixtavex.android.app.AlertDialogBuilder;

import com.miui.mmslite.R;

class ModeCallback implements AbsListView.MultiChoiceModeListener {
    final MiuiAutoIpExceptionSetting setting;

    ModeCallback(MiuiAutoIpExceptionSetting setting) {
        this.setting = setting;
    }

    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        this.setting.getMenuInflater().inflate(R.menu.edit_mode_menu, menu);
        return true;
    }

    /**
     * Returns true without changing the menu inflated in onCreateActionMode.
     */
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return true;
    }

    public void onDestroyActionMode(ActionMode mode) {
    }

    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
    }

    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.edit_mode_delete:
                delete(mode);
                break;
        }
        // Returns true for every item, including ones with no case here.
        return true;
    }

    private void delete(ActionMode mode) {
        Long[] ids = this.setting.getCheckedItemIds();
        // A null result means the list or adapter is not ready; then, as with zero checked rows,
        // no dialog is shown.
        if (ids != null) {
            int length = ids.length;
            if (length > 0) {
                // The confirmation message is formatted with the number of checked rows, and
                // Cancel just dismisses the dialog.
                new AlertDialogBuilder(this.setting).setTitle(R.string.remove_miui).setIconAttribute(android.R.attr.alertDialogIcon).setMessage(this.setting.getString(R.string.auto_ip_remove_exception_numbers_confirm_miui, new Object[]{Integer.valueOf(length)})).setPositiveButton(R.string.remove_miui, new DeleteConfirmListener(this, mode, ids)).setNegativeButton(android.R.string.cancel, null).show();
            }
        }
    }
}
