package mifx.miui.net;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of "mifx.miui.net.ICloudManagerService" in another process: each call is written
 * in the order CloudManagerServiceStub reads it, under its transaction code.
 */
class CloudManagerProxy implements AccountService {
    private static final String DESCRIPTOR = "mifx.miui.net.ICloudManagerService";

    private final IBinder remote;

    CloudManagerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    private Parcel start() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        return data;
    }

    private void call(int code, Parcel data, ServiceCallback cb) throws RemoteException {
        data.writeStrongBinder(cb == null ? null : cb.asBinder());
        ObjectFactory.send(remote, code, data);
    }

    private void callWithInt(int code, int arg, ServiceCallback cb) throws RemoteException {
        Parcel data = start();
        data.writeInt(arg);
        call(code, data, cb);
    }

    private void callWithStrings(int code, ServiceCallback cb, String... args) throws RemoteException {
        Parcel data = start();
        for (String arg : args) {
            data.writeString(arg);
        }
        call(code, data, cb);
    }

    @Override
    public void getServiceToken(int callerUid, ServiceCallback cb) throws RemoteException {
        callWithInt(1, callerUid, cb);
    }

    @Override
    public void getUserId(int callerUid, ServiceCallback cb) throws RemoteException {
        callWithInt(2, callerUid, cb);
    }

    @Override
    public void getAuthState(int callerUid, ServiceCallback cb) throws RemoteException {
        callWithInt(3, callerUid, cb);
    }

    @Override
    public void getSimAuthToken(int callerUid, String securityKey, ServiceCallback cb) throws RemoteException {
        Parcel data = start();
        data.writeInt(callerUid);
        data.writeString(securityKey);
        call(4, data, cb);
    }

    @Override
    public void getSecurityInfo(int callerUid, ServiceCallback cb) throws RemoteException {
        callWithInt(5, callerUid, cb);
    }

    @Override
    public void getAccountInfo(int callerUid, ServiceCallback cb) throws RemoteException {
        callWithInt(6, callerUid, cb);
    }

    @Override
    public void getLoginStatus(int callerUid, ServiceCallback cb) throws RemoteException {
        callWithInt(7, callerUid, cb);
    }

    @Override
    public void getFindDeviceToken(int callerUid, ServiceCallback cb) throws RemoteException {
        callWithInt(8, callerUid, cb);
    }

    @Override
    public void getUserSecurity(ServiceCallback cb) throws RemoteException {
        callWithStrings(9, cb);
    }

    @Override
    public void invalidateUserSecurity(String userName, String authToken, ServiceCallback cb)
            throws RemoteException {
        callWithStrings(10, cb, userName, authToken);
    }

    @Override
    public void getSessionInfo(int callerUid, ServiceCallback cb) throws RemoteException {
        callWithInt(11, callerUid, cb);
    }

    @Override
    public void checkUser(String userName, String password, String region, ServiceCallback cb)
            throws RemoteException {
        callWithStrings(12, cb, userName, password, region);
    }

    @Override
    public void getAccessToken(String appId, ServiceCallback cb) throws RemoteException {
        callWithStrings(13, cb, appId);
    }

    @Override
    public void invalidateAccessToken(String appId, String token, ServiceCallback cb) throws RemoteException {
        callWithStrings(14, cb, appId, token);
    }

    @Override
    public void getXmsfFeedback(ServiceCallback cb) throws RemoteException {
        callWithStrings(15, cb);
    }
}
