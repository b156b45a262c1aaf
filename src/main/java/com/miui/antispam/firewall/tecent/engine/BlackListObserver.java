/*
 * Reacts to changes in blacklist content by calling reset on the blacklist DAO that the service's
 * engine factory hands out.
 */
package com.miui.antispam.firewall.tecent.engine;

import android.database.ContentObserver;
import android.os.Handler;

import com.miui.antispam.firewall.tecent.dao.BlackListDao;

class BlackListObserver extends ContentObserver {
    final FilterService service;

    BlackListObserver(FilterService filterService, Handler handler) {
        super(handler);
        this.service = filterService;
    }

    @Override
    public void onChange(boolean selfChange) {
        // engineFactor is set only once the engine manager loads. The cast holds because the
        // factory returns BlackListDao.getInstance.
        if (this.service.engineFactor != null) {
            ((BlackListDao) this.service.engineFactor.getBlackListDao()).reset();
        }
    }
}
