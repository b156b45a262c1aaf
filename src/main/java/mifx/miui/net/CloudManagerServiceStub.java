/*
 * Dispatches incoming Binder transactions to the AccountService methods that a subclass
 * implements. asInterface gives callers the object itself when it lives in the same process, and a
 * CloudManagerProxy around a binder otherwise. Each numbered call passes its results back through
 * a callback object that ObjectFactory.asInterface builds from a binder in the parcel. The reply
 * parcel only records that no exception was thrown. The same descriptor string is used in the
 * constructor, in asInterface and in every enforceInterface check, so all of them must change
 * together.
 */
package mifx.miui.net;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class CloudManagerServiceStub extends Binder implements AccountService {

	public CloudManagerServiceStub() {
		// Registering this object under the descriptor lets queryLocalInterface in asInterface
		// find it, so same-process callers get the object directly.
		this.attachInterface(this, "mifx.miui.net.ICloudManagerService");
	}

	/**
	 * A null binder gives null. If no local interface is registered, or it is not an
	 * AccountService, the binder is wrapped in a proxy; otherwise the local object is returned.
	 */
	public static AccountService asInterface(IBinder cloudBinder) {
		if (cloudBinder == null) {
			return null;
		}
		IInterface connInterface = cloudBinder.queryLocalInterface("mifx.miui.net.ICloudManagerService");
		if (connInterface == null || !(connInterface instanceof AccountService)) {
			return new CloudManagerProxy(cloudBinder);
		}
		return (AccountService) connInterface;
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int transactionCode, Parcel data, Parcel reply, int flags) throws RemoteException {
		boolean result = true;
		switch (transactionCode) {
			// Replies with the descriptor string only. Unlike the numbered cases, it does not call
			// enforceInterface or writeNoException.
			case 1598968902: {
				reply.writeString("mifx.miui.net.ICloudManagerService");
				break;
			}
			case 1: {
				// Arguments are read in the same order the sender wrote them: here an int, then
				// the callback binder. Reordering the reads would shift every later value.
				data.enforceInterface("mifx.miui.net.ICloudManagerService");
				getServiceToken(data.readInt(), ObjectFactory.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				break;
			}
			case 2: {
				data.enforceInterface("mifx.miui.net.ICloudManagerService");
				getUserId(data.readInt(), ObjectFactory.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				break;
			}
			case 3: {
				data.enforceInterface("mifx.miui.net.ICloudManagerService");
				getAuthState(data.readInt(), ObjectFactory.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				break;
			}
			case 4: {
				data.enforceInterface("mifx.miui.net.ICloudManagerService");
				getSimAuthToken(data.readInt(), data.readString(), ObjectFactory.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				break;
			}
			case 5: {
				data.enforceInterface("mifx.miui.net.ICloudManagerService");
				getSecurityInfo(data.readInt(), ObjectFactory.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				break;
			}
			case 6: {
				data.enforceInterface("mifx.miui.net.ICloudManagerService");
				getAccountInfo(data.readInt(), ObjectFactory.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				break;
			}
			case 7: {
				data.enforceInterface("mifx.miui.net.ICloudManagerService");
				getLoginStatus(data.readInt(), ObjectFactory.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				break;
			}
			case 8: {
				data.enforceInterface("mifx.miui.net.ICloudManagerService");
				getFindDeviceToken(data.readInt(), ObjectFactory.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				break;
			}
			case 9: {
				data.enforceInterface("mifx.miui.net.ICloudManagerService");
				// Only a callback is read for this code, with no leading int.
				getUserSecurity(ObjectFactory.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				break;
			}
			case 10: {
				data.enforceInterface("mifx.miui.net.ICloudManagerService");
				invalidateUserSecurity(data.readString(), data.readString(), ObjectFactory.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				break;
			}
			case 11: {
				data.enforceInterface("mifx.miui.net.ICloudManagerService");
				getSessionInfo(data.readInt(), ObjectFactory.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				break;
			}
			case 12: {
				data.enforceInterface("mifx.miui.net.ICloudManagerService");
				// Three strings are read in order before the callback.
				checkUser(data.readString(), data.readString(), data.readString(), ObjectFactory.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				break;
			}
			case 13: {
				data.enforceInterface("mifx.miui.net.ICloudManagerService");
				getAccessToken(data.readString(), ObjectFactory.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				break;
			}
			case 14: {
				data.enforceInterface("mifx.miui.net.ICloudManagerService");
				invalidateAccessToken(data.readString(), data.readString(), ObjectFactory.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				break;
			}
			case 15: {
				data.enforceInterface("mifx.miui.net.ICloudManagerService");
				getXmsfFeedback(ObjectFactory.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				break;
			}
			default: {
				// Unknown codes get Binder's default handling, and its return value becomes the
				// result.
				result = super.onTransact(transactionCode, data, reply, flags);
				break;
			}
		}
		return result;
	}
}
