/*
 * Reacts to changes in keyword filter data by calling reset on the keyword DAO supplied by the
 * service's engine factory.
 */
package com.miui.antispam.firewall.tecent.engine;

import android.database.ContentObserver;
import android.os.Handler;

import com.miui.antispam.firewall.tecent.dao.KeyWordDao;

class KeywordObserver extends ContentObserver {
    final FilterService service;

    KeywordObserver(FilterService filterService, Handler handler) {
        super(handler);
        this.service = filterService;
    }

    @Override
    public void onChange(boolean selfChange) {
        // The reset is skipped while engineFactor is still null. The cast holds because the
        // factory returns KeyWordDao.getInstance.
        if (this.service.engineFactor != null) {
            ((KeyWordDao) this.service.engineFactor.getKeyWordDao()).reset();
        }
    }
}
