package com.xiaomi.smack.b;

/**
 * Stand-in for the push SDK's reader listener: told of the text each read returns.
 */
public interface d {
    void cF(String text);
}
