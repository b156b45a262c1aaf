package com.miui.antispam.firewall.transfer;

import android.content.DialogInterface;
import android.net.Uri;

import com.miui.antispam.firewall.MessageTextUtils;

import mifx.miui.provider.Blacklist;
import mifx.miui.provider.BlockLog;

class BlackListClearClickListener implements DialogInterface.OnClickListener {
    final BlackListActivity activity;

    BlackListClearClickListener(BlackListActivity activity) {
        this.activity = activity;
    }

    /**
     * Deletes the entry row, then runs the removal hook, then deletes rows under
     * BlockLog.CONTENT_URI whose number matches loosely.
     */
    public void onClick(DialogInterface dialogInterface, int i) {
        // Remove the item form blacklist
        activity.getContentResolver().delete(Uri.withAppendedPath(Blacklist.CONTENT_URI, String.valueOf(activity.entryId)), null, null);
        MessageTextUtils.unblockNumber(activity, activity.number);
        final String where = "PHONE_NUMBERS_EQUAL(number, ?, 0)";
        activity.getContentResolver().delete(BlockLog.CONTENT_URI, where, new String[] {String.valueOf(activity.number)});
    }
}
