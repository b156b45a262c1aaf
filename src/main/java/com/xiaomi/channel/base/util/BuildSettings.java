package com.xiaomi.channel.base.util;

import com.xiaomi.mms.gray.upgrade.BuildFlags;

/**
 * The build kinds of BuildFlags under the names the channel helpers use. BuildFlags' channel has
 * no alpha or internal kind, so those two are always false.
 */
public class BuildSettings {
    public static final boolean IS_DEBUG_BUILD = BuildFlags.DEBUG;
    public static final boolean IS_ALPHA_BUILD = false;
    public static final boolean IS_INTERNAL_BUILD = false;

    public static boolean isTestBuild() {
        return BuildFlags.TEST_BUILD;
    }

    public static boolean isDevBuild() {
        return BuildFlags.DEV_BUILD;
    }
}
