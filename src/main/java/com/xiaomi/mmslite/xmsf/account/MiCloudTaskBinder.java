/*
 * Binder handed to local clients so they can reach the MiCloudTaskService instance directly
 * through getService.
 */
package com.xiaomi.mmslite.xmsf.account;

import android.os.Binder;

public class MiCloudTaskBinder extends Binder {
    final MiCloudTaskService service;

    public MiCloudTaskBinder(MiCloudTaskService service) {
        this.service = service;
    }

    public MiCloudTaskService getService() {
        return this.service;
    }
}
