/*
 * Content observer for SmsBlockLogFragment that restarts the fragment's loader for its current
 * query target on each change, so the log list reloads.
 */
package com.miui.antispam.firewall;

import android.database.ContentObserver;
import android.os.Handler;

class LogChangeObserver extends ContentObserver {

    LogChangeObserver(SmsBlockLogFragment smsblocklogfragment, Handler handler)
    {
        super(handler);
        mOwner = smsblocklogfragment;
    }

    @Override
    public void onChange(boolean flag)
    {
        // The loader call can throw IllegalStateException, for instance when the fragment is no
        // longer attached. The exception is printed and that change is dropped.
        try
        {
            mOwner.getLoaderManager().restartLoader(mOwner.mQueryTarget, null, mOwner);
        }
        catch(IllegalStateException illegalstateexception)
        {
            illegalstateexception.printStackTrace();
        }
    }

    final SmsBlockLogFragment mOwner;
}
