/*
 * Service side of the clip binder interface: a subclass supplies addClip and getClipContents.
 * onTransact decodes each incoming call by its code, enforces the interface token, calls the
 * method and writes the reply. asInterface gives a client either the local object, when the binder
 * lives in the same process, or a proxy that parcels calls to a remote one.
 */
package mifx.miui.clip;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public abstract class ClipServiceExtraStub extends Binder implements ClipServiceExtra {
    public ClipServiceExtraStub() {
        // Registering the descriptor is what lets queryLocalInterface on this binder return the
        // object itself in asInterface.
        this.attachInterface(this, "mifx.miui.content.IClipServiceExtra");
    }

    public static ClipServiceExtra asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        } else {
            IInterface iin = obj.queryLocalInterface("mifx.miui.content.IClipServiceExtra");
            // A same-process binder yields the local implementation directly, so calls skip
            // parceling; any other binder is wrapped in a proxy.
            return (ClipServiceExtra) ((iin != null && iin instanceof ClipServiceExtra) ? (ClipServiceExtra) iin : new ClipServiceExtraProxy(obj));
        }
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1:
                data.enforceInterface("mifx.miui.content.IClipServiceExtra");
                this.addClip(data.readString());
                // The proxy's readException checks this marker before it reads any result.
                reply.writeNoException();
                return true;
            case 2:
                data.enforceInterface("mifx.miui.content.IClipServiceExtra");
                List<String> _result = this.getClipContents(data.readInt());
                reply.writeNoException();
                reply.writeStringList(_result);
                return true;
            default:
                switch (code) {
                    case 1598968902:
                        reply.writeString("mifx.miui.content.IClipServiceExtra");
                        return true;
                    default:
                        // Codes this interface does not know fall through to Binder's default
                        // handling.
                        return super.onTransact(code, data, reply, flags);
                }
        }
    }
}
