/*
 * A task bound to a CloudClient that, when its work runs, passes the stored int as the first
 * argument of AccountService.getSessionInfo, with results going to the base class's callback.
 */
package mifx.miui.net;

import android.os.RemoteException;

/**
 * get session info 
 */
class SessionInfoTask extends ObjectPool {

    final CloudClient client;

    final int sessionId;

    SessionInfoTask(CloudClient client, int sessionId) {
        super(client);

        this.client = client;
        this.sessionId = sessionId;
    }

    @Override
    protected void doWork() throws RemoteException {
        getService().getSessionInfo(sessionId, getCallback());
    }
}
