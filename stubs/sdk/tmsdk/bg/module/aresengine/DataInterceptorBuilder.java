package tmsdk.bg.module.aresengine;

import tmsdk.common.module.aresengine.SmsEntity;
import tmsdk.common.module.aresengine.TelephonyEntity;

/**
 * Stand-in for the security SDK's interceptor builder: names the interceptor an engine adds.
 */
public final class DataInterceptorBuilder<T extends TelephonyEntity> {
    final String mName;

    private DataInterceptorBuilder(String name) {
        mName = name;
    }

    public static DataInterceptorBuilder<SmsEntity> createInComingSmsInterceptorBuilder() {
        return new DataInterceptorBuilder<SmsEntity>("incoming_sms");
    }
}
