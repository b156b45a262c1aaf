/*
 * Server side of the activation service's Binder interface. A concrete subclass supplies the four
 * IActivateService methods. onTransact reads each incoming Parcel in the order that
 * IActivateService$Stub$Proxy writes it and calls the matching method. asInterface lets callers
 * get either this local object or a proxy without knowing which one they hold.
 */
package com.xiaomi.accountsdk.activate;

public abstract class IActivateService$Stub extends android.os.Binder implements
        IActivateService {
    private static final java.lang.String DESCRIPTOR = "com.xiaomi.accountsdk.activate.IActivateService";
    /**
     * These codes are shared with the proxy; renumbering one side alone would route calls to the
     * wrong method.
     */
    static final int TRANSACTION_startActivateSim = 1;

    static final int TRANSACTION_getActivateInfo = 2;

    static final int TRANSACTION_getSimAuthToken = 3;

    static final int TRANSACTION_hasLocalGateway = 4;

    public IActivateService$Stub() {
        // Registering under DESCRIPTOR is what lets queryLocalInterface in asInterface find this
        // object within the same process.
        this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Returns null for a null binder. It returns the object itself when the binder lives in this
     * process, which avoids marshalling, and otherwise wraps the binder in a proxy.
     */
    public static IActivateService asInterface(
            android.os.IBinder obj) {
        if ((obj == null)) {
            return null;
        }
        android.os.IInterface iin = obj
                .queryLocalInterface(DESCRIPTOR);
        if (((iin != null) && (iin instanceof IActivateService))) {
            return ((IActivateService) iin);
        }
        return new IActivateService$Stub$Proxy(obj);
    }

    @Override
    public android.os.IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, android.os.Parcel data,
                              android.os.Parcel reply, int flags) throws android.os.RemoteException {
        switch (code) {
            // Answers the framework's descriptor query with the interface name.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_startActivateSim: {
                // Throws SecurityException when the Parcel's token is not DESCRIPTOR.
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                int _arg1;
                _arg1 = data.readInt();
                java.lang.String _arg2;
                _arg2 = data.readString();
                boolean _arg3;
                // Decodes the int that the proxy wrote for isTestMode.
                _arg3 = (0 != data.readInt());
                java.lang.String _arg4;
                _arg4 = data.readString();
                IActivateServiceResponse _arg5;
                // The callback binder is wrapped the same way, so a local callback is called
                // directly and a remote one through its proxy.
                _arg5 = IActivateServiceResponse.Stub
                        .asInterface(data.readStrongBinder());
                this.startActivateSim(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
                // Written only after the method returns, so the proxy's readException sees
                // success.
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getActivateInfo: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                IActivateServiceResponse _arg1;
                _arg1 = IActivateServiceResponse.Stub
                        .asInterface(data.readStrongBinder());
                this.getActivateInfo(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getSimAuthToken: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                java.lang.String _arg1;
                _arg1 = data.readString();
                IActivateServiceResponse _arg2;
                _arg2 = IActivateServiceResponse.Stub
                        .asInterface(data.readStrongBinder());
                this.getSimAuthToken(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_hasLocalGateway: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                IActivateServiceResponse _arg1;
                _arg1 = IActivateServiceResponse.Stub
                        .asInterface(data.readStrongBinder());
                this.hasLocalGateway(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
        }
        // Unknown codes fall back to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
