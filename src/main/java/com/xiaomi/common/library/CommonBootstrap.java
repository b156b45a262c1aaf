/*
 * Initializes the common library once at startup from an AppConfig, and only on the main thread.
 */
package com.xiaomi.common.library;

import com.miui.startup.MmsLiteApplication;
import com.xiaomi.common.library.debug.StrictModeInitializer;
import com.xiaomi.common.library.util.CommonUtils;
import com.xiaomi.common.library.util.ProcessUtils;
import com.xiaomi.common.library.util.ThreadUtils;
import com.xiaomi.mms.gray.upgrade.BuildFlags;

public class CommonBootstrap {
    public static void init(AppConfig config) {
        // Throws IllegalStateException when called off the main thread.
        ThreadUtils.ensureUiThread();
        CommonConfig.verbose = config.verbose;
        // Must run before getProcessName, which reads the application context stored here and
        // would otherwise throw.
        CommonUtils.init(config.app, config.sourceId);
        CommonConfig.cpuCount = Runtime.getRuntime().availableProcessors();
        CommonConfig.processName = ProcessUtils.getProcessName();
        ThreadPoolManager.init(config.app);
        // Strict mode is turned on only in debug builds while developer mode is active.
        if(BuildFlags.DEBUG) {
            if(MmsLiteApplication.onUsingDeveloperMode(config.app)) {
                StrictModeInitializer.enableStrictMode();
            }
        }
    }
}
