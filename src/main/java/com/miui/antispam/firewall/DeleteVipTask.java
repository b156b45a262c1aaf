package com.miui.antispam.firewall;

import android.content.DialogInterface;
import android.net.Uri;

import mifx.miui.provider.WhitelistProvider;

/**
 * Deletes the confirmed entry of the custom list, then shows the list again.
 */
class DeleteVipTask implements DialogInterface.OnClickListener {
    final VipDeleteHandler owner;
    final String id;

    DeleteVipTask(VipDeleteHandler owner, String id) {
        this.owner = owner;
        this.id = id;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.mOwner.mActivity.getContentResolver().delete(Uri.withAppendedPath(WhitelistProvider.CONTENT_URI, id),
                null, null);
        owner.mOwner.applyCustomMode();
    }
}
