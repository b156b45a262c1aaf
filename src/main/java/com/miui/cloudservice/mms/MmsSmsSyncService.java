/*
 * Android service that creates one process-wide MmsSmsSyncAdapter on its first onCreate and gives
 * that adapter's binder to each client that binds.
 */
package com.miui.cloudservice.mms;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MmsSmsSyncService extends Service {

    private static final Object lock = new Object();
    private static MmsSmsSyncAdapter syncAdapter = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // The lock stops two instances created at once from each building an adapter, and the
        // static field makes later instances reuse the first one.
        synchronized (lock) {
            if (syncAdapter == null) {
                syncAdapter = new MmsSmsSyncAdapter(getApplicationContext(), false);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
