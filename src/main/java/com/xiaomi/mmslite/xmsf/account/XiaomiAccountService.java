/*
 * A bare service that returns null from onBind, so binds to it get no interface.
 */
package com.xiaomi.mmslite.xmsf.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class XiaomiAccountService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
