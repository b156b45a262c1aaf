/*
 * Receives the outcome of an AccountService request: a result Bundle, or an error code with a
 * description.
 */
package mifx.miui.net;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface ServiceCallback extends IInterface {

    void onError(int errCode, String desc) throws RemoteException;

    void onResult(Bundle result) throws RemoteException;
}
