/*
 * Wraps a connection's Reader and Writer in logging wrappers that pass text to ReceivedLogger and
 * SentLogger, and supplies a PacketLogger for packets. The wrapping is done once in the
 * constructor. The two a methods rewrap replacement streams and move the same listener objects
 * onto the new wrappers. All three loggers read dateFormat and connection from this object to
 * stamp and tag their lines.
 */
package com.xiaomi.connection.debug;

import com.xiaomi.smack.b.c;
import com.xiaomi.smack.b.d;
import com.xiaomi.smack.r;
import com.xiaomi.smack.s;
import com.xiaomi.smack.x;

import java.io.Reader;
import java.io.Writer;
import java.text.SimpleDateFormat;

public class LoggingConnection implements com.xiaomi.smack.c.a_2 {
    /**
     * Only PacketLogger checks this flag; sent and received text is logged whatever its value.
     */
    public static boolean debugEnabled;
    /**
     * 12-hour clock with an AM/PM marker, shared by all three loggers.
     */
    SimpleDateFormat dateFormat;
    private d readListener;
    private c writeListener;
    r connection;
    private Reader reader;
    private s packetListener;
    private x heartbeat;
    private Writer writer;

    static {
        debugEnabled = false;
    }

    public LoggingConnection(r xmppConnection, Writer writer, Reader reader) {
        this.dateFormat = new SimpleDateFormat("hh:mm:ss aaa");
        this.connection = null;

        this.packetListener = null;
        this.heartbeat = null;

        this.connection = xmppConnection;

        this.writer = writer;
        this.reader = reader;
        // Must run after reader and writer are assigned, since it wraps those two fields.
        setupStreams();
    }

    // Wraps the streams so that every read and write is logged
    private void setupStreams() {
        com.xiaomi.smack.b.e loggingReader = new com.xiaomi.smack.b.e(this.reader);

        this.readListener = new ReceivedLogger(this);

        loggingReader.a(this.readListener);

        com.xiaomi.smack.b.a_2 loggingWriter = new com.xiaomi.smack.b.a_2(this.writer);

        this.writeListener = new SentLogger(this);

        loggingWriter.a(this.writeListener);

        // Replacing the fields makes getReader and getWriter hand out the wrappers instead of the
        // raw streams.
        this.reader = loggingReader;
        this.writer = loggingWriter;

        this.packetListener = new PacketLogger(this);


        this.heartbeat = new VarIntReader(this);
    }

    @Override
    public Reader a(Reader reader) {
        // The cast holds because setupStreams and this method only ever store com.xiaomi.smack.b.e
        // in reader. The one ReceivedLogger goes to the old wrapper's b and then the new wrapper's
        // a.
        com.xiaomi.smack.b.e oldReader = (com.xiaomi.smack.b.e) this.reader;

        oldReader.b(this.readListener);

        com.xiaomi.smack.b.e newReader = new com.xiaomi.smack.b.e(reader);

        newReader.a(this.readListener);

        this.reader = newReader;

        return this.reader;
    }

    @Override
    public Writer a(Writer writer) {
        // Same pattern as the reader case: the cast relies on writer always holding a
        // com.xiaomi.smack.b.a_2, and the one SentLogger moves from the old wrapper to the new
        // one.
        com.xiaomi.smack.b.a_2 oldWriter = (com.xiaomi.smack.b.a_2) this.writer;

        oldWriter.b(this.writeListener);

        com.xiaomi.smack.b.a_2 newWriter = new com.xiaomi.smack.b.a_2(writer);

        newWriter.a(this.writeListener);

        this.writer = newWriter;

        return this.writer;
    }

    @Override
    public s nR() {
        return null;
    }

    @Override
    public Reader getReader() {
        return this.reader;
    }

    @Override
    public Writer getWriter() {
        return this.writer;
    }

    @Override
    public s nQ() {
        return this.packetListener;
    }
}
