package com.xiaomi.smack.b;

import java.io.IOException;
import java.io.Reader;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the push SDK's observable reader: reads pass through, and each chunk read goes to
 * the listeners added with a(d).
 */
public class e extends Reader {
    private final Reader wrapped;
    private final CopyOnWriteArrayList<d> listeners = new CopyOnWriteArrayList<d>();

    public e(Reader wrapped) {
        this.wrapped = wrapped;
    }

    public void a(d listener) {
        listeners.addIfAbsent(listener);
    }

    public void b(d listener) {
        listeners.remove(listener);
    }

    @Override
    public int read(char[] buffer, int offset, int length) throws IOException {
        int count = wrapped.read(buffer, offset, length);
        if (count > 0) {
            String text = new String(buffer, offset, count);
            for (d listener : listeners) {
                listener.cF(text);
            }
        }
        return count;
    }

    @Override
    public void close() throws IOException {
        wrapped.close();
    }
}
