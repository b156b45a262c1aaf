/*
 * Handles the positive button of the delete dialog raised by SmsBlockLogFragment.confirmDelete. It
 * finishes the check-mode action mode, then runs ClearAllTask on the AsyncTaskUtils pool, handing
 * it this listener, which carries the fragment and the checked id set.
 */
package com.miui.antispam.firewall;

import android.content.DialogInterface;
import android.view.ActionMode;

import com.xiaomi.channel.tools.AsyncTaskUtils;

import java.util.HashSet;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {

    ConfirmDeleteListener(SmsBlockLogFragment smsblocklogfragment, ActionMode actionmode, HashSet hashset)
    {
        super();
        mOwner = smsblocklogfragment;
        mode = actionmode;
        mCheckedIds = hashset;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        mode.finish();
        AsyncTaskUtils.executeOnPoolOne(new ClearAllTask(this), (Void[]) null);
    }

    final SmsBlockLogFragment mOwner;
    final ActionMode mode;
    final HashSet mCheckedIds;
}
