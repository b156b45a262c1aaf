package com.xiaomi.smack.packet;

/**
 * Stand-in for the push SDK's packet base class: each packet gives its XML through ev().
 */
public abstract class g {
    public abstract String ev();
}
