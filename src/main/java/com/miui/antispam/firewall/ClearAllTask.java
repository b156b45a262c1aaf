package com.miui.antispam.firewall;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.xiaomi.mms.providers.SmsProviderContract;

/**
 * Deletes the blocked messages of the checked threads of the log.
 */
class ClearAllTask extends AsyncTask<Void, Void, Void> {
    final ConfirmDeleteListener owner;

    ClearAllTask(ConfirmDeleteListener owner) {
        this.owner = owner;
    }

    @Override
    protected Void doInBackground(Void... params) {
        owner.mOwner.mAppContext.getContentResolver().delete(SmsProviderContract.CONTENT_URI,
                "block_type>1 AND thread_id IN (" + TextUtils.join(",", owner.mCheckedIds) + ")", null);
        return null;
    }
}
