package mifx.miui.net;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder stub of a ServiceCallback: the cloud manager service answers through it. Transaction 1
 * is onError(code, description), 2 is onResult(bundle).
 */
abstract class ObjectFactory extends Binder implements ServiceCallback {
    private static final String DESCRIPTOR = "mifx.miui.net.IServiceCallback";

    ObjectFactory() {
        attachInterface(this, DESCRIPTOR);
    }

    static ServiceCallback asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof ServiceCallback) {
            return (ServiceCallback) local;
        }
        return new Proxy(binder);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1:
                data.enforceInterface(DESCRIPTOR);
                onError(data.readInt(), data.readString());
                reply.writeNoException();
                return true;
            case 2:
                data.enforceInterface(DESCRIPTOR);
                onResult(data.readBundle(getClass().getClassLoader()));
                reply.writeNoException();
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }

    private static class Proxy implements ServiceCallback {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override
        public void onError(int errCode, String desc) throws RemoteException {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(errCode);
            data.writeString(desc);
            send(remote, 1, data);
        }

        @Override
        public void onResult(Bundle result) throws RemoteException {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeBundle(result);
            send(remote, 2, data);
        }
    }

    /** Sends data to remote under code, rethrows an exception the other side wrote back, recycles data. */
    static void send(IBinder remote, int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
