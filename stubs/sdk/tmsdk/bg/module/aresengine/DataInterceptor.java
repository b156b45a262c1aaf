package tmsdk.bg.module.aresengine;

import tmsdk.common.module.aresengine.TelephonyEntity;

/**
 * Stand-in for the security SDK's interceptor: the filter it runs.
 */
public final class DataInterceptor<T extends TelephonyEntity> {
    private final DataFilter<T> mFilter;

    DataInterceptor(DataFilter<T> filter) {
        mFilter = filter;
    }

    public DataFilter<T> dataFilter() {
        return mFilter;
    }
}
