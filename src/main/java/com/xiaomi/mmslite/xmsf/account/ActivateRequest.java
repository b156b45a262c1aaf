/*
 * Immutable holder that ties an EVENT to the ServiceCallback that answers it and to its
 * BinderDeathWatcher.
 */
package com.xiaomi.mmslite.xmsf.account;

import mifx.miui.net.ServiceCallback;

final class ActivateRequest {

    public final EVENT event;
    public final ServiceCallback callback;
    public final BinderDeathWatcher task;

    ActivateRequest(EVENT event, ServiceCallback callback, BinderDeathWatcher task) {
        this.event = event;
        this.callback = callback;
        this.task = task;
    }
}
