/*
 * Declares device operations on a binder-style interface that, unlike AccountService, takes no
 * callback: isDeviceReady and hasDeviceRecord return their answer directly, and the remaining
 * methods return nothing. Calls identify their target either by caller uid or by a service token,
 * and each can fail with RemoteException.
 */
package mifx.miui.net;

import android.os.IInterface;
import android.os.RemoteException;

public interface DeviceService extends IInterface {

    /**
     * Takes an int app id plus both a service token and a security key.
     */
    void bindDevice(int appId, String serviceToken, String securityKey) throws RemoteException;

    void reportDevice(int callerUid, int deviceId, int errorCode) throws RemoteException;

    boolean isDeviceReady(int callerUid) throws RemoteException;

    void clearDeviceWarning(String serviceToken) throws RemoteException;

    void updateDevice(int callerUid, int deviceId, int errorCode) throws RemoteException;

    void disableDevice(int callerUid) throws RemoteException;

    void enableDevice(int callerUid) throws RemoteException;

    void finishDeviceSetup(String serviceToken) throws RemoteException;

    boolean hasDeviceRecord(String serviceToken) throws RemoteException;

    void getDeviceStatus(int callerUid, String serviceToken) throws RemoteException;

}
