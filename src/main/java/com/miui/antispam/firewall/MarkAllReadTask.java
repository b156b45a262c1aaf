/*
 * Background task that runs SmsBlockLogFragment.markAllRead off the main thread. It returns
 * nothing and has no completion step.
 */
package com.miui.antispam.firewall;

import android.os.AsyncTask;

class MarkAllReadTask extends AsyncTask<Void, Void, Void> {

    MarkAllReadTask(SmsBlockLogFragment smsblocklogfragment)
    {
        super();
        mOwner = smsblocklogfragment;
    }

    @Override
    protected Void doInBackground(Void avoid[])
    {
        mOwner.markAllRead();
        return null;
    }

    final SmsBlockLogFragment mOwner;
}
