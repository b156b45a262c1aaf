/*
 * Turns on StrictMode thread and VM policies that detect every kind of violation and only log
 * them. This happens only in verbose config and on Android versions newer than Gingerbread.
 */
package com.xiaomi.common.library.debug;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.StrictMode;

import com.xiaomi.common.library.CommonConfig;

public class StrictModeInitializer {

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void enableStrictMode() {
        if (!CommonConfig.verbose) {
            return;
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) {
            return;
        }

        try {
            // The class is first looked up by name through the system class loader. If that throws
            // one of the caught exceptions, the method returns without setting any policy.
            Class<?> strictModeClass = ClassLoader.getSystemClassLoader().loadClass("android.os.StrictMode");
            if (strictModeClass != null) {
                StrictMode.ThreadPolicy.Builder threadPolicyBuilder = new StrictMode.ThreadPolicy.Builder();
                threadPolicyBuilder.detectAll().penaltyLog();
                StrictMode.setThreadPolicy(threadPolicyBuilder.build());

                StrictMode.VmPolicy.Builder vmPolicyBuilder = new StrictMode.VmPolicy.Builder();
                vmPolicyBuilder.detectAll().penaltyLog();
                StrictMode.setVmPolicy(vmPolicyBuilder.build());
            }

        } catch (ClassNotFoundException e) {
        } catch (SecurityException e) {
        } catch (IllegalArgumentException e) {
        }
    }
}
