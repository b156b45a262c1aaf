package tmsdk.common;

import android.content.Context;

import java.util.HashMap;

/**
 * Stand-in for the security SDK's context (the SDK and its native library are not served):
 * init asks the app for its configuration and needs no native code.
 */
public final class TMSDKContext {
    private TMSDKContext() {
    }

    public static void init(Context context, Class<?> serviceClass, int flags, ITMSApplicaionConfig config) {
        config.config(new HashMap<String, String>());
    }
}
