/*
 * Handles the two-choice add dialog of the blacklist screen. Choice 0 opens AddBlackList with the
 * add-complete flag false and mode 1; choice 1 starts contact picking through the activity. The
 * dialog is dismissed first, and any other index only dismisses it.
 */
package com.miui.antispam.firewall.transfer;

import android.content.DialogInterface;
import android.content.Intent;

import com.miui.antispam.firewall.AddAntiSpam;

class BlackListAddMenuClickListener implements DialogInterface.OnClickListener {
    final BlackListActivity activity;

    BlackListAddMenuClickListener(BlackListActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        if (i == 0) {
            Intent intent = new Intent();
            intent.setClass(this.activity.mActivity, AddBlackList.class);
            intent.putExtra(AddAntiSpam.extraIsAddComplete, false);
            intent.putExtra(AddAntiSpam.MODE, 1);
            this.activity.startActivity(intent);
        }
        if (i == 1) {
            this.activity.pickContacts();
        }
    }
}
