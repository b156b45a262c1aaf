/*
 * Client side of the activation service's Binder interface: each call packs its arguments into a
 * Parcel and sends it with transact to the remote object. The results come back later through the
 * IActivateServiceResponse callback, not in the reply Parcel. The reply only carries an exception,
 * if one was thrown. The write order and transaction codes must match what
 * IActivateService$Stub.onTransact reads.
 */
package com.xiaomi.accountsdk.activate;

class IActivateService$Stub$Proxy implements IActivateService {
    /**
     * The remote Binder that asInterface found not to be local; every transact goes through it.
     */
    private android.os.IBinder mRemote;

    IActivateService$Stub$Proxy(android.os.IBinder remote) {
        mRemote = remote;
    }

    @Override
    public android.os.IBinder asBinder() {
        return mRemote;
    }

    public java.lang.String getInterfaceDescriptor() {
        return "com.xiaomi.accountsdk.activate.IActivateService";
    }

    @Override
    public void startActivateSim(
            int simIndex,
            int activateStatus,
            String country,
            boolean isTestMode,
            String simAuthToken,
            IActivateServiceResponse callback) throws android.os.RemoteException {
        // Both Parcels come from the system pool and are recycled in the finally block, even when
        // transact or readException throws.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();

        try {
            // The token lets the receiving side's enforceInterface reject Parcels meant for
            // another interface.
            _data.writeInterfaceToken("com.xiaomi.accountsdk.activate.IActivateService");
            _data.writeInt(simIndex);
            _data.writeInt(activateStatus);
            _data.writeString(country);
            // The boolean travels as an int: 1 for true, 0 for false; the stub reads any nonzero
            // value as true.
            _data.writeInt(!isTestMode ? 0 : 1);
            _data.writeString(simAuthToken);
            // A null callback is sent as a null binder, and the stub's asInterface then hands null
            // to the implementation.
            _data.writeStrongBinder(callback != null ? callback.asBinder()
                    : null);
            // Flags 0 makes this a two-way call that waits until the remote onTransact returns.
            mRemote.transact(IActivateService$Stub.TRANSACTION_startActivateSim, _data, _reply, 0);
            // Rethrows on this thread any exception the remote side wrote into the reply.
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void getActivateInfo(
            int simIndex,
            IActivateServiceResponse callback) throws android.os.RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();

        try {
            _data.writeInterfaceToken("com.xiaomi.accountsdk.activate.IActivateService");
            // Same layout as startActivateSim minus the middle arguments: slot index, then
            // callback binder.
            _data.writeInt(simIndex);
            _data.writeStrongBinder(callback != null ? callback.asBinder()
                    : null);
            mRemote.transact(IActivateService$Stub.TRANSACTION_getActivateInfo, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void getSimAuthToken(
            int simIndex,
            String imei,
            IActivateServiceResponse callback) throws android.os.RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();

        try {
            _data.writeInterfaceToken("com.xiaomi.accountsdk.activate.IActivateService");
            _data.writeInt(simIndex);
            // The string goes between the index and the callback, matching the stub's read order.
            _data.writeString(imei);
            _data.writeStrongBinder(callback != null ? callback.asBinder()
                    : null);
            mRemote.transact(IActivateService$Stub.TRANSACTION_getSimAuthToken, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void hasLocalGateway(
            int simIndex,
            IActivateServiceResponse callback) throws android.os.RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();

        try {
            _data.writeInterfaceToken("com.xiaomi.accountsdk.activate.IActivateService");
            _data.writeInt(simIndex);
            _data.writeStrongBinder(callback != null ? callback.asBinder()
                    : null);
            mRemote.transact(IActivateService$Stub.TRANSACTION_hasLocalGateway, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
