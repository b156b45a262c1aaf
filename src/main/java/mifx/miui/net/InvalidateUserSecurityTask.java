/*
 * A task bound to a CloudClient that, when its work runs, asks
 * AccountService.invalidateUserSecurity to drop the stored service token for the stored user name,
 * reporting through the callback obtained from the base class.
 */
package mifx.miui.net;

import android.os.RemoteException;

/**
 * invalidate user security info 
 */
class InvalidateUserSecurityTask extends ObjectPool {

    final CloudClient client;

    final String userName;

    final String serviceToken;

    InvalidateUserSecurityTask(CloudClient client, String userName, String serviceToken) {
        super(client);

        this.client = client;
        this.userName = userName;
        this.serviceToken = serviceToken;
    }

    @Override
    protected void doWork() throws RemoteException {
        getService().invalidateUserSecurity(userName, serviceToken, getCallback());
    }
}
