/*
 * Whenever the contact provider content this observer is registered on changes, the service
 * rebuilds and reapplies the incoming SMS filter configuration.
 */
package com.miui.antispam.firewall.tecent.engine;

import android.database.ContentObserver;
import android.os.Handler;

class FilterConfigObserver extends ContentObserver {
    final FilterService service;

    FilterConfigObserver(FilterService filterService, Handler handler) {
        super(handler);
        this.service = filterService;
    }

    @Override
    public void onChange(boolean selfChange) {
        this.service.applyFilterConfig();
    }
}
