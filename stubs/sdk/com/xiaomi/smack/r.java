package com.xiaomi.smack;

/**
 * Stand-in for the push SDK's XMPP connection (the push client is not served by any registry).
 * LoggingConnection only tells connections apart by their hash code.
 */
public class r {
}
