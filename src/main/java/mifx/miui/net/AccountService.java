/*
 * Declares the account operations offered through a binder-style interface. Every method returns
 * nothing and reports its outcome asynchronously through the ServiceCallback it is given, either
 * as a result Bundle or as an error code with a description. Most calls are keyed by the caller's
 * uid, while the rest take an app id, credentials or a token. The task classes in this package
 * each wrap one of these calls.
 */
package mifx.miui.net;

import android.os.IInterface;
import android.os.RemoteException;

public interface AccountService extends IInterface {

    void getServiceToken(int callerUid, ServiceCallback cb) throws RemoteException;

    void getUserId(int callerUid, ServiceCallback cb) throws RemoteException;

    void getAuthState(int callerUid, ServiceCallback cb) throws RemoteException;

    void checkUser(String userName, String password, String region, ServiceCallback cb)
            throws RemoteException;

    void getSecurityInfo(int callerUid, ServiceCallback cb) throws RemoteException;

    void getAccountInfo(int callerUid, ServiceCallback cb) throws RemoteException;

    void getLoginStatus(int callerUid, ServiceCallback cb) throws RemoteException;

    void getSessionInfo(int callerUid, ServiceCallback cb) throws RemoteException;

    void getAccessToken(String appId, ServiceCallback cb) throws RemoteException;

    void getFindDeviceToken(int callerUid, ServiceCallback cb) throws RemoteException;

    void getSimAuthToken(int callerUid, String securityKey, ServiceCallback cb)
            throws RemoteException;

    void getUserSecurity(ServiceCallback cb) throws RemoteException;

    void getXmsfFeedback(ServiceCallback cb) throws RemoteException;

    /**
     * Both invalidate methods pass the stale token together with the app id or user name it
     * belongs to; completion still arrives only through cb.
     */
    void invalidateAccessToken(String appId, String token, ServiceCallback cb)
            throws RemoteException;

    void invalidateUserSecurity(String userName, String authToken, ServiceCallback cb)
            throws RemoteException;
}
