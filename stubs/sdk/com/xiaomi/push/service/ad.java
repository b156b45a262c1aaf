package com.xiaomi.push.service;

/**
 * Stand-in for the push SDK's intent extra names (the SDK is not served): ZE names the channel id
 * that each of its broadcasts carries.
 */
public class ad {
    public static final String ZE = "ext_chid";
}
