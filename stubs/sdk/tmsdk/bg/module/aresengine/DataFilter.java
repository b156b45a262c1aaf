package tmsdk.bg.module.aresengine;

import tmsdk.common.module.aresengine.FilterConfig;
import tmsdk.common.module.aresengine.SmsEntity;
import tmsdk.common.module.aresengine.TelephonyEntity;

/**
 * Stand-in for the security SDK's filter: keeps the options the app sets, and judges an SMS
 * through the app's data access objects.
 */
public final class DataFilter<T extends TelephonyEntity> {
    public static final int RESULT_PASS = 0;
    public static final int RESULT_BLOCKED = 1;

    private final AresEngineManager mManager;
    private FilterConfig mConfig;

    DataFilter(AresEngineManager manager) {
        mManager = manager;
    }

    public void setConfig(FilterConfig config) {
        mConfig = config;
    }

    public FilterConfig getConfig() {
        return mConfig;
    }

    /**
     * A whitelisted sender or a contact passes; a blacklisted sender or a body with a keyword is
     * blocked and kept in the factor's SMS store.
     */
    public int filter(SmsEntity sms) {
        AresEngineFactor factor = mManager.getAresEngineFactor();
        if (factor.getWhiteListDao().contains(sms.phonenum) || factor.getSysDao().isContact(sms.phonenum)) {
            return RESULT_PASS;
        }
        if (factor.getBlackListDao().contains(sms.phonenum) || factor.getKeyWordDao().contains(sms.body)) {
            factor.getSmsDao().insert(sms);
            return RESULT_BLOCKED;
        }
        return RESULT_PASS;
    }
}
