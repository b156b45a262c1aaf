/*
 * Positive button of the bulk-removal dialog: it holds the action mode and the checked-id set
 * captured when the dialog opened and passes both to removeCheckedItems when pressed.
 */
package com.miui.antispam.firewall.transfer;

import android.content.DialogInterface;
import android.view.ActionMode;

import java.util.HashSet;

class RemoveConfirmClickListener implements DialogInterface.OnClickListener {
    final ActionModeCallback owner;
    final ActionMode mode;
    final HashSet ids;

    RemoveConfirmClickListener(ActionModeCallback callback, ActionMode actionMode, HashSet hashSet) {
        this.owner = callback;
        this.mode = actionMode;
        this.ids = hashSet;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        owner.removeCheckedItems(mode, ids);
    }
}
