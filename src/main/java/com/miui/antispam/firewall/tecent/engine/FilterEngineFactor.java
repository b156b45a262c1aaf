/*
 * Supplies the filter engine with its data sources. Each DAO getter returns the instance from that
 * DAO class's getInstance, called with the stored context. The entity converter is instead built
 * fresh on every call, and the last-call-log and both call-log getters return null. FilterService
 * creates one factor with the application context and registers it with the engine manager. The
 * keyword and blacklist observers later reach their DAOs through this factor to reset them.
 */
package com.miui.antispam.firewall.tecent.engine;

import android.content.Context;

import com.miui.antispam.firewall.tecent.dao.BlackListDao;
import com.miui.antispam.firewall.tecent.dao.KeyWordDao;
import com.miui.antispam.firewall.tecent.dao.PrivateListDao;
import com.miui.antispam.firewall.tecent.dao.PrivateSmsDao;
import com.miui.antispam.firewall.tecent.dao.SmsDao;
import com.miui.antispam.firewall.tecent.dao.SysDao;
import com.miui.antispam.firewall.tecent.dao.WhiteListDao;

import tmsdk.bg.module.aresengine.AresEngineFactor;
import tmsdk.bg.module.aresengine.PhoneDeviceController;
import tmsdk.common.module.aresengine.AbsSysDao;
import tmsdk.common.module.aresengine.CallLogEntity;
import tmsdk.common.module.aresengine.ContactEntity;
import tmsdk.common.module.aresengine.ICallLogDao;
import tmsdk.common.module.aresengine.IContactDao;
import tmsdk.common.module.aresengine.IEntityConverter;
import tmsdk.common.module.aresengine.IKeyWordDao;
import tmsdk.common.module.aresengine.ILastCallLogDao;
import tmsdk.common.module.aresengine.ISmsDao;
import tmsdk.common.module.aresengine.SmsEntity;

public final class FilterEngineFactor extends AresEngineFactor {
    /**
     * Context passed to each DAO getInstance call; FilterService passes its application context
     * here.
     */
    private Context mContext;

    public FilterEngineFactor(Context context) {
        this.mContext = context;
    }

    @Override
    public ISmsDao<? extends SmsEntity> getSmsDao() {
        return SmsDao.getInstance(this.mContext);
    }

    @Override
    public IContactDao<? extends ContactEntity> getWhiteListDao() {
        return WhiteListDao.getInstance(this.mContext);
    }

    @Override
    public IContactDao<? extends ContactEntity> getBlackListDao() {
        // BlackListObserver casts this result to BlackListDao before calling reset, so the
        // returned type must remain a BlackListDao.
        return BlackListDao.getInstance(this.mContext);
    }

    @Override
    public IKeyWordDao getKeyWordDao() {
        // KeywordObserver casts this result to KeyWordDao to reset it, so the returned type must
        // remain a KeyWordDao.
        return KeyWordDao.getInstance(this.mContext);
    }

    @Override
    public AbsSysDao getSysDao() {
        return SysDao.getInstance(this.mContext);
    }

    @Override
    public IEntityConverter getEntityConverter() {
        // Unlike the DAOs, a new converter object is built on every call rather than reused.
        return new SmsEntityConverter();
    }

    @Override
    public ILastCallLogDao getLastCallLogDao() {
        // Returns null here, as do both call-log getters below, so no call data source is handed
        // to the engine.
        return null;
    }

    @Override
    public ISmsDao<? extends SmsEntity> getPrivateSmsDao() {
        return PrivateSmsDao.getInstance(this.mContext);
    }

    @Override
    public ICallLogDao<? extends CallLogEntity> getCallLogDao() {
        return null;
    }

    @Override
    public ICallLogDao<? extends CallLogEntity> getPrivateCallLogDao() {
        return null;
    }

    @Override
    public IContactDao<? extends ContactEntity> getPrivateListDao() {
        return PrivateListDao.getInstance(this.mContext);
    }

    @Override
    public PhoneDeviceController getPhoneDeviceController() {
        // Delegates straight to the base class's controller without changing it.
        return super.getPhoneDeviceController();
    }
}
