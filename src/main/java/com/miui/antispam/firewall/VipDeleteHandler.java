/*
 * Delete handler for VIP rows. It asks for confirmation in a dialog on the fragment's activity
 * and, on the positive button, hands DeleteVipTask the row id as a string. Cancel closes the
 * dialog without deleting anything.
 */
package com.miui.antispam.firewall;

import ixtavex.android.app.AlertDialogBuilder;
import com.miui.mmslite.R;

class VipDeleteHandler implements DeleteListener {

    VipDeleteHandler(VipCallFragment owner)
    {
        super();
        mOwner = owner;
    }

    @Override
    public void onClick(long l)
    {
        final String id = String.valueOf(l);
        new AlertDialogBuilder(mOwner.mActivity).setMessage(R.string.dlg_delete_vip)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.dlg_clear_current_ok, new DeleteVipTask(this, id)).show();
    }

    final VipCallFragment mOwner;
}
