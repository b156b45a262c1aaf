/*
 * Passes each message that FilterService.onStart posts to onHandleIntent, running on the looper
 * supplied at construction. FilterService supplies the main looper, so intents are handled one at
 * a time there.
 */
package com.miui.antispam.firewall.tecent.engine;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class FilterServiceHandler extends Handler {
    final FilterService service;

    public FilterServiceHandler(FilterService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        this.service.onHandleIntent((Intent) msg.obj);
    }
}
