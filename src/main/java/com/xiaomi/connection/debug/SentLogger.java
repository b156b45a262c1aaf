/*
 * Logs every sent text chunk passed to write as a verbose line tagged SENT, with the time and the
 * connection's hashCode, regardless of debugEnabled.
 */
package com.xiaomi.connection.debug;

import com.xiaomi.mms.utils.log.LogHelper;
import com.xiaomi.smack.b.c;

import java.util.Date;

class SentLogger implements c {

    final LoggingConnection owner;

    SentLogger(LoggingConnection loggingConnection) {
        this.owner = loggingConnection;
    }

    @Override
    public void write(String message) {
        LogHelper.verbose("SMACK " + this.owner.dateFormat.format(new Date()) + " SENT (" + this.owner.connection.hashCode() + "): "
                + message);
    }
}
