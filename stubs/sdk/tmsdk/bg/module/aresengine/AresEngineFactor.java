package tmsdk.bg.module.aresengine;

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

/**
 * Stand-in for the security SDK's engine factor: the app's data access objects, which the
 * interceptors' filters read.
 */
public abstract class AresEngineFactor {
    public abstract ISmsDao<? extends SmsEntity> getSmsDao();

    public abstract ISmsDao<? extends SmsEntity> getPrivateSmsDao();

    public abstract IContactDao<? extends ContactEntity> getWhiteListDao();

    public abstract IContactDao<? extends ContactEntity> getBlackListDao();

    public abstract IContactDao<? extends ContactEntity> getPrivateListDao();

    public abstract IKeyWordDao getKeyWordDao();

    public abstract AbsSysDao getSysDao();

    public abstract IEntityConverter getEntityConverter();

    public abstract ILastCallLogDao getLastCallLogDao();

    public abstract ICallLogDao<? extends CallLogEntity> getCallLogDao();

    public abstract ICallLogDao<? extends CallLogEntity> getPrivateCallLogDao();

    /** No device control (hanging up, silencing) in the stand-in. */
    public PhoneDeviceController getPhoneDeviceController() {
        return null;
    }
}
