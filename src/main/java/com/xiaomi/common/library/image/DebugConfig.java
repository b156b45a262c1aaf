package com.xiaomi.common.library.image;

import com.xiaomi.common.library.CommonConfig;

/**
 * Always false, so DEBUG-guarded code never runs.
 */
public class DebugConfig {
    /** Debug output switch; stays off even when verbose mode is on. */
    public static final boolean DEBUG = CommonConfig.verbose && false;

}
