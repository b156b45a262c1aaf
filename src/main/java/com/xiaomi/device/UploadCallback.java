/*
 * On success, queues SessionEndTask through saveSession, which clears the active flag later; on
 * failure, clears the flag at once and leaves stored records for a later session.
 */
package com.xiaomi.device;

import com.xiaomi.device.callback.StateListener;

class UploadCallback implements StateListener
{

    final Session session;

    UploadCallback(Session s)
    {
        session = s;
    }

    public void onStateChanged(boolean success)
    {
        if (success)
        {
            session.saveSession();
        } else
        {
            Session.active = false;
        }
    }
}
