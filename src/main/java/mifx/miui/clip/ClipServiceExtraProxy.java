/*
 * Client side of the clip binder interface, wrapping a remote binder. Each call writes the
 * interface token and then its arguments into a parcel and sends it with a fixed transaction code.
 * It then rethrows any exception the service wrote back before reading a result. Both parcels are
 * recycled in a finally block, even when transact or readException throws.
 */
package mifx.miui.clip;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

class ClipServiceExtraProxy implements ClipServiceExtra {
    private IBinder mRemote;

    ClipServiceExtraProxy(IBinder remote) {
        this.mRemote = remote;
    }

    public IBinder asBinder() {
        return this.mRemote;
    }

    public void addClip(String text) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        try {
            _data.writeInterfaceToken("mifx.miui.content.IClipServiceExtra");
            _data.writeString(text);
            // Code 1 must match the addClip case in the stub's onTransact, and the token must
            // match the descriptor it enforces.
            this.mRemote.transact(1, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }

    }

    public List<String> getClipContents(int userId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        List<String> _result;
        try {
            _data.writeInterfaceToken("mifx.miui.content.IClipServiceExtra");
            _data.writeInt(userId);
            this.mRemote.transact(2, _data, _reply, 0);
            _reply.readException();
            // The stub writes the list after the no-exception marker, so it is read only once
            // readException has passed.
            _result = _reply.createStringArrayList();
        } finally {
            _reply.recycle();
            _data.recycle();
        }

        return _result;
    }
}
