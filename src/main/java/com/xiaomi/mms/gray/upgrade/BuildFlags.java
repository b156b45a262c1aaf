/*
 * Build-type flags, each set when the class loads by comparing fixed string literals; UpgradeUrls
 * reads TEST_BUILD to choose its host.
 */
package com.xiaomi.mms.gray.upgrade;

public class BuildFlags {
    public static final boolean DEV_BUILD = "8007".contains("2A2FE0D7");
    /**
     * DEBUG is also on whenever DEV_BUILD is.
     */
    public static final boolean DEBUG = (DEV_BUILD || "DEBUG".equalsIgnoreCase("8007"));
    public static final boolean LOG_ENABLED = "LOGABLE".equalsIgnoreCase("8007");
    public static final boolean TEST_BUILD = "8007".equalsIgnoreCase("TEST");
    public static final boolean BETA_BUILD = "BETA".equalsIgnoreCase("8007");
    public static final boolean RC_BUILD = ("8007" != null && "8007".startsWith("RC"));
    public static final boolean VIP_BUILD = ("8007" != null && "8007".startsWith("vip"));
}
