package com.miui.antispam.firewall.transfer;

import android.content.DialogInterface;
import android.net.Uri;

import com.miui.antispam.firewall.MessageTextUtils;

import mifx.miui.provider.Blacklist;
import mifx.miui.provider.BlockLog;

class DeleteAllClickListener implements DialogInterface.OnClickListener {
    final BlackListItemMenuClickListener parent;

    DeleteAllClickListener(BlackListItemMenuClickListener menuListener) {
        this.parent = menuListener;
    }

    /**
     * Removal runs in order: the blacklist row by entryId, the removal hook for the number, then
     * matching rows under BlockLog.CONTENT_URI.
     */
    public void onClick(DialogInterface dialogInterface, int i) {
        // Remove the item form blacklist
        parent.activity.getContentResolver().delete(Uri.withAppendedPath(Blacklist.CONTENT_URI, String.valueOf(parent.activity.entryId)), null, null);
        MessageTextUtils.unblockNumber(parent.activity, parent.activity.number);
        // The 0 turns off strict comparison, so differently formatted forms of the same number
        // also match.
        final String where = "PHONE_NUMBERS_EQUAL(number, ?, 0)";
        parent.activity.getContentResolver().delete(BlockLog.CONTENT_URI, where, new String[] {String.valueOf(parent.activity.number)});
    }
}
