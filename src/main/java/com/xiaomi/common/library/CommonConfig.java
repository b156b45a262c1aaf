/*
 * Process-wide settings filled in by CommonBootstrap.init; until then cpuCount is 1, processName
 * "(unknown)" and verbose false.
 */
package com.xiaomi.common.library;

public class CommonConfig {
    public static int cpuCount;
    public static String processName;
    public static boolean verbose;

    static {
        CommonConfig.verbose = false;
        CommonConfig.cpuCount = 1;
        CommonConfig.processName = "(unknown)";
    }

    public CommonConfig() {
        super();
    }
}
