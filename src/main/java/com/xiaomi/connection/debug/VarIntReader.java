package com.xiaomi.connection.debug;

import com.xiaomi.smack.x;

/**
 * The connection listener of a LoggingConnection. The push client's listener methods are not
 * used by this app, so it only ties the listener to its connection.
 */
class VarIntReader implements x {
    final LoggingConnection owner;

    VarIntReader(LoggingConnection owner) {
        this.owner = owner;
    }
}
