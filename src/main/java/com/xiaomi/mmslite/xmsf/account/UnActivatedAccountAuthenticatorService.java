package com.xiaomi.mmslite.xmsf.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class UnActivatedAccountAuthenticatorService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Every bind builds a new XiaomiAccountAuthenticator tied to this service.
        return new XiaomiAccountAuthenticator(this).getIBinder();
    }
}
