/*
 * Base for contact listeners. Each contact update posts a TargetRunnable holding this listener to
 * a Handler bound to the creating thread's looper.
 */
package com.xiaomi.mms.utils.finance;

import android.os.Handler;

import com.android.mms.data.Contact;

public abstract class AbstractContactListener implements Contact.UpdateListener {

    protected Handler mHandler = new Handler();

    protected abstract void refreshView();

    @Override
    public void onUpdate(Contact updated) {
        mHandler.post(new TargetRunnable(this));
    }
}
