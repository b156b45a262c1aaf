/*
 * Removes the checked entries on its own thread. It posts message 1 to show the progress dialog
 * with the removal text, looks up the numbers for the ids, unblocks them, deletes the entries,
 * posts message 3 to hide the dialog and finally clears hasSelection.
 */
package com.miui.antispam.firewall.transfer;

import android.os.Message;

import com.miui.mmslite.R;

import java.util.HashSet;

class RemoveCheckedItemsThread extends Thread {
    final ActionModeCallback owner;
    final HashSet ids;

    RemoveCheckedItemsThread(ActionModeCallback callback, HashSet hashSet) {
        super();
        this.owner = callback;
        this.ids = hashSet;
    }

    public void run() {
        Message message = new Message();
        message.what = 1;
        // arg1 carries the number of ids, but the progress handler reads only what and obj.
        message.arg1 = ids.size();
        message.obj = this.owner.activity.getString(R.string.dlg_remove_blacklist_ing);
        this.owner.activity.handler.sendMessage(message);
        HashSet queryNumbersByIds = this.owner.activity.queryNumbersByIds(ids);
        this.owner.activity.unblockNumbers(queryNumbersByIds);
        // The numbers are collected before deleteEntries runs, because they are read by id from
        // the rows being removed.
        this.owner.activity.deleteEntries(ids);
        this.owner.activity.handler.sendEmptyMessage(3);
        this.owner.activity.hasSelection = false;
    }
}
