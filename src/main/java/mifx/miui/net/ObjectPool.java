package mifx.miui.net;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import mifx.miui.net.exception.CloudServiceFailureException;
import mifx.miui.net.exception.NoActivateAccountException;
import mifx.miui.net.exception.OperationCancelledException;

/**
 * One call to the cloud manager service (the app's ActivateService): start() binds to it, doWork
 * makes the call with getCallback(), and the answer that comes back through the callback is this
 * future's result. The service's error codes become exceptions: 3 no activated account, 4 an I/O
 * error, any other a cloud service failure.
 */
abstract class ObjectPool extends FutureTask<Bundle> implements ResultFuture2<Bundle>, ServiceConnection {
    private static final String SERVICE_CLASS = "com.xiaomi.mmslite.xmsf.account.ActivateService";

    private final Context mContext;
    private AccountService mService;
    private boolean mBound;

    private final ServiceCallback mCallback = new ObjectFactory() {
        @Override
        public void onResult(Bundle result) {
            set(result);
        }

        @Override
        public void onError(int errCode, String desc) {
            switch (errCode) {
                case 3:
                    setException(new NoActivateAccountException(desc));
                    break;
                case 4:
                    setException(new IOException(desc));
                    break;
                default:
                    setException(new CloudServiceFailureException(desc));
                    break;
            }
        }
    };

    ObjectPool(CloudClient client) {
        super(new BundleCallable(client));
        mContext = client.mContext;
    }

    protected abstract void doWork() throws RemoteException;

    protected AccountService getService() {
        return mService;
    }

    protected ServiceCallback getCallback() {
        return mCallback;
    }

    ResultFuture2<Bundle> start() {
        Intent intent = new Intent().setClassName(mContext, SERVICE_CLASS);
        mBound = mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
        if (!mBound) {
            setException(new IOException("cloud manager service not found"));
        }
        return this;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        mService = CloudManagerServiceStub.asInterface(binder);
        if (mService == null) {
            setException(new IOException("cloud manager service gave no binder"));
            return;
        }
        try {
            doWork();
        } catch (RemoteException e) {
            setException(new IOException("cloud manager service failed", e));
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        setException(new IOException("cloud manager service died"));
    }

    @Override
    protected void done() {
        if (mBound) {
            mBound = false;
            try {
                mContext.unbindService(this);
            } catch (IllegalArgumentException e) {
                Log.w("CloudManager", "unbind failed", e);
            }
        }
    }

    @Override
    public Bundle getResult() throws IOException, CloudServiceFailureException, NoActivateAccountException,
            OperationCancelledException {
        return getResult(-1, null);
    }

    /**
     * A null unit waits without limit; running out of time is an I/O error.
     */
    @Override
    public Bundle getResult(long timeout, TimeUnit unit) throws IOException, CloudServiceFailureException,
            NoActivateAccountException, OperationCancelledException {
        try {
            return unit == null ? get() : get(timeout, unit);
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof IOException) {
                throw (IOException) cause;
            } else if (cause instanceof NoActivateAccountException) {
                throw (NoActivateAccountException) cause;
            }
            throw (CloudServiceFailureException) cause;
        } catch (CancellationException | InterruptedException e) {
            throw new OperationCancelledException("cloud manager call cancelled");
        } catch (TimeoutException e) {
            throw new IOException("cloud manager call timed out");
        }
    }
}
