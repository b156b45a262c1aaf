package com.xiaomi.mmslite.xmsf.account;

import mifx.miui.net.ServiceCallback;

final class ActivateRequest {

    public final ActivateService.EVENT event;
    public final ServiceCallback callback;
    public final BinderDeathWatcher task;

    ActivateRequest(ActivateService.EVENT event, ServiceCallback callback, BinderDeathWatcher task) {
        this.event = event;
        this.callback = callback;
        this.task = task;
    }
}
