package tmsdk.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the security SDK's host service: binds to nothing and keeps running once started;
 * a subclass queues its own start intents, so onStartCommand does not call onStart again.
 */
public abstract class TMSService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
