package tmsdk.bg.module.aresengine;

import java.util.HashMap;

/**
 * Stand-in for the security SDK's interception engine: holds the app's engine factor and the
 * interceptors added, found again by name.
 */
public class AresEngineManager {
    private final HashMap<String, DataInterceptor<?>> mInterceptors = new HashMap<String, DataInterceptor<?>>();
    private AresEngineFactor mFactor;

    public void setAresEngineFactor(AresEngineFactor factor) {
        mFactor = factor;
    }

    AresEngineFactor getAresEngineFactor() {
        return mFactor;
    }

    public void addInterceptor(DataInterceptorBuilder<?> builder) {
        mInterceptors.put(builder.mName, new DataInterceptor(new DataFilter(this)));
    }

    /** The interceptor added under the name, or null. */
    public DataInterceptor<?> findInterceptor(String name) {
        return mInterceptors.get(name);
    }
}
