/*
 * Background task that calls SmsBlockLogFragment.markRead for one address off the main thread; the
 * fragment starts it right after a log row is opened.
 */
package com.miui.antispam.firewall;

import android.os.AsyncTask;

class MarkReadTask extends AsyncTask<Void, Void, Void> {

    MarkReadTask(SmsBlockLogFragment smsblocklogfragment, String s)
    {
        super();
        mOwner = smsblocklogfragment;
        mAddress = s;
    }

    @Override
    protected Void doInBackground(Void avoid[])
    {
        mOwner.markRead(mAddress);
        return null;
    }

    final SmsBlockLogFragment mOwner;
    final String mAddress;
}
