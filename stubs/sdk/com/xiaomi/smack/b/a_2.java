package com.xiaomi.smack.b;

import java.io.IOException;
import java.io.Writer;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the push SDK's observable writer: writes pass through, and each one goes to the
 * listeners added with a(c).
 */
public class a_2 extends Writer {
    private final Writer wrapped;
    private final CopyOnWriteArrayList<c> listeners = new CopyOnWriteArrayList<c>();

    public a_2(Writer wrapped) {
        this.wrapped = wrapped;
    }

    public void a(c listener) {
        listeners.addIfAbsent(listener);
    }

    public void b(c listener) {
        listeners.remove(listener);
    }

    @Override
    public void write(char[] buffer, int offset, int length) throws IOException {
        wrapped.write(buffer, offset, length);
        String text = new String(buffer, offset, length);
        for (c listener : listeners) {
            listener.write(text);
        }
    }

    @Override
    public void flush() throws IOException {
        wrapped.flush();
    }

    @Override
    public void close() throws IOException {
        wrapped.close();
    }
}
