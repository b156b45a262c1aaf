/*
 * Logs every received text chunk passed to cF as a verbose line tagged RCV, with the time and the
 * connection hashCode, without checking debugEnabled.
 */
package com.xiaomi.connection.debug;

import com.xiaomi.mms.utils.log.LogHelper;
import com.xiaomi.smack.b.d;

import java.util.Date;

class ReceivedLogger implements d {

    final LoggingConnection owner;

    ReceivedLogger(LoggingConnection loggingConnection) {
        this.owner = loggingConnection;
    }

    @Override
    public void cF(String message) {
        // The second space after RCV makes the tag as wide as SENT.
        LogHelper.verbose("SMACK " + this.owner.dateFormat.format(new Date()) + " RCV  (" + this.owner.connection.hashCode() + "): "
                + message);
    }
}
