package com.android.contacts.preference;

import android.content.DialogInterface;
import android.view.ActionMode;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Removes the checked numbers once the user confirms, saves the rest and leaves the action mode.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final ModeCallback callback;
    final ActionMode mode;
    final Long[] ids;

    DeleteConfirmListener(ModeCallback callback, ActionMode mode, Long[] ids) {
        this.callback = callback;
        this.mode = mode;
        this.ids = ids;
    }

    public void onClick(DialogInterface dialog, int which) {
        MiuiAutoIpExceptionSetting setting = this.callback.setting;
        List<Long> checked = Arrays.asList(this.ids);
        // A row's id is the place of its number in the map the list was built from.
        long position = 0;
        for (Iterator<String> keys = setting.mNumbers.keySet().iterator(); keys.hasNext(); position++) {
            keys.next();
            if (checked.contains(position)) {
                keys.remove();
            }
        }
        setting.saveNumbers();
        setting.updateAdapterData();
        this.mode.finish();
    }
}
