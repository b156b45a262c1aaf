/*
 * Logs each packet passed to a(g) only while LoggingConnection.debugEnabled is true. Each verbose
 * line carries the time, the connection's hashCode to tell connections apart, and the text from
 * packet.ev().
 */
package com.xiaomi.connection.debug;

import com.xiaomi.mms.utils.log.LogHelper;
import com.xiaomi.smack.packet.g;
import com.xiaomi.smack.s;

import java.util.Date;

class PacketLogger implements s {

    final LoggingConnection owner;

    PacketLogger(LoggingConnection loggingConnection) {
        this.owner = loggingConnection;
    }

    @Override
    public void a(g packet) {
        if (LoggingConnection.debugEnabled)
            LogHelper.verbose("SMACK " + this.owner.dateFormat.format(new Date()) + " RCV PKT (" + this.owner.connection.hashCode() + "): "
                    + packet.ev());
    }
}
