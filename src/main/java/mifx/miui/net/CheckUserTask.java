/*
 * A task bound to a CloudClient that, when its work runs, forwards the three stored strings in
 * constructor order to AccountService.checkUser, with the outcome delivered to the callback
 * inherited from the base class.
 */
package mifx.miui.net;

import android.os.RemoteException;

/**
 * check user 
 */
class CheckUserTask extends ObjectPool {

    final CloudClient client;

    final String userName;

    final String password;

    final String token;

    CheckUserTask(CloudClient client, String userName, String password, String token) {
        super(client);

        this.client = client;
        this.userName = userName;
        this.password = password;
        this.token = token;
    }

    @Override
    protected void doWork() throws RemoteException {
        getService().checkUser(userName, password, token, getCallback());
    }
}
