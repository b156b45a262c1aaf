package com.xiaomi.smack.b;

/**
 * Stand-in for the push SDK's writer listener: told of the text each write passes on.
 */
public interface c {
    void write(String text);
}
