/*
 * Dispatches the per-entry menu of the blacklist screen by comparing the chosen item's label,
 * ignoring case, with the menu strings. It then runs the matching action on the activity's current
 * number: blocked-SMS log, call, SMS, mark, edit or remove. Matching on text instead of position
 * lets the dialog list these items in any order or subset.
 */
package com.miui.antispam.firewall.transfer;

import android.content.DialogInterface;

import ixtavex.android.app.AlertDialogBase;

import com.miui.antispam.firewall.MessageTextUtils;
import com.miui.mmslite.R;

class BlackListItemMenuClickListener implements DialogInterface.OnClickListener {
    final BlackListActivity activity;

    BlackListItemMenuClickListener(BlackListActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface di, int which) {
        final AlertDialogBase dialog = (AlertDialogBase) di;
        final CharSequence[] items = dialog.getItems();
        // A label that matches none of the strings falls through every branch and does nothing.
        if (items[which].toString().equalsIgnoreCase(this.activity.getString(R.string.menu_bl_sms_log))) {
            MessageTextUtils.showBlockedSmsLog(this.activity, this.activity.number);
        } else if (items[which].toString().equalsIgnoreCase(this.activity.getString(R.string.menu_call))) {
            MessageTextUtils.callNumber(this.activity, this.activity.number);
        } else if (items[which].toString().equalsIgnoreCase(this.activity.getString(R.string.menu_sms))) {
            MessageTextUtils.sendSms(this.activity, this.activity.number);
        } else if (items[which].toString().equalsIgnoreCase(this.activity.getString(R.string.menu_mark))) {
            MessageTextUtils.markNumber(this.activity, this.activity.number);
        } else if (items[which].toString().equalsIgnoreCase(this.activity.getString(R.string.menu_edit))) {
            this.activity.edit();
        } else if (items[which].toString().equalsIgnoreCase(this.activity.getString(R.string.menu_bl_remove))) {
            // Removal asks for confirmation first, with a title that depends on isStarred. Only
            // the positive button runs DeleteAllClickListener, which deletes the entry row,
            // unblocks the number and clears its block-log rows.
            new ixtavex.android.app.AlertDialogBuilder(this.activity).setTitle(this.activity.isStarred ? R.string.dlg_remove_address_blacklist : R.string.dlg_remove_blacklist).setPositiveButton(R.string.dlg_remove_blacklist_ok, new DeleteAllClickListener(this)).setNegativeButton(17039360, null).show();
        }
    }
}
