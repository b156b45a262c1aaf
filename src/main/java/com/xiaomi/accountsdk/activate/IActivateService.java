/*
 * Contract of the activation service: the four calls start SIM activation, fetch activation info,
 * request a SIM auth token and check for a local gateway. Each call returns void and hands its
 * result to the IActivateServiceResponse callback, and any Binder failure surfaces as
 * RemoteException.
 */
package com.xiaomi.accountsdk.activate;

public interface IActivateService extends android.os.IInterface {

    public void startActivateSim(
            int simIndex,
            int activateStatus,
            String country,
            boolean isTestMode,
            String simAuthToken,
            IActivateServiceResponse callback) throws android.os.RemoteException;

    public void getActivateInfo(
            int simIndex,
            IActivateServiceResponse callback) throws android.os.RemoteException;

    public void getSimAuthToken(
            int simIndex,
            String imei,
            IActivateServiceResponse callback) throws android.os.RemoteException;

    public void hasLocalGateway(
            int simIndex,
            IActivateServiceResponse callback) throws android.os.RemoteException;
}
