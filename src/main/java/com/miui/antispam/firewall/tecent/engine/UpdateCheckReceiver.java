/*
 * Starts a definition update check on every broadcast it receives; startUpdateCheck ignores the
 * request while a cycle is already running.
 */
package com.miui.antispam.firewall.tecent.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class UpdateCheckReceiver extends BroadcastReceiver {
    final FilterService service;

    UpdateCheckReceiver(FilterService filterService) {
        this.service = filterService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.service.startUpdateCheck();
    }
}
