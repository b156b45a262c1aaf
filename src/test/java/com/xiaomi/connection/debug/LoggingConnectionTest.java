package com.xiaomi.connection.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xiaomi.smack.r;

import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggingConnectionTest {
    @Test
    public void logsWhatPassesItsStreamsAndMovesToNewOnes() throws Exception {
        r connection = new r();
        StringWriter sent = new StringWriter();
        LoggingConnection logging = new LoggingConnection(connection, sent, new StringReader("<iq id='1'/>"));

        logging.getWriter().write("<presence/>");
        char[] buffer = new char[64];
        int count = logging.getReader().read(buffer);
        assertEquals("<iq id='1'/>", new String(buffer, 0, count));
        assertEquals("<presence/>", sent.toString());
        String id = "(" + connection.hashCode() + "): ";
        assertTrue(smackLogs().contains("SENT " + id + "<presence/>"));
        assertTrue(smackLogs().contains("RCV  " + id + "<iq id='1'/>"));

        Writer old = logging.getWriter();
        StringWriter replacement = new StringWriter();
        logging.a(replacement).write("<message/>");
        old.write("<old/>");
        assertEquals("<message/>", replacement.toString());
        assertTrue(smackLogs().contains("SENT " + id + "<message/>"));
        assertTrue(!smackLogs().contains("SENT " + id + "<old/>"));
    }

    /** Each SMACK line from its direction on, without the time stamp. */
    private static List<String> smackLogs() {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith("SMACK ")) {
                lines.add(item.msg.substring(item.msg.indexOf(item.msg.contains(" SENT ") ? "SENT " : "RCV ")));
            }
        }
        return lines;
    }
}
