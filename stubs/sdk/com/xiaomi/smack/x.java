package com.xiaomi.smack;

/**
 * Stand-in for the push SDK's connection listener. The app calls none of its methods.
 */
public interface x {
}
