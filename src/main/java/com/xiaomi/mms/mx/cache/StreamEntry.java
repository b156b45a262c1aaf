package com.xiaomi.mms.mx.cache;

import java.io.Closeable;
import java.io.InputStream;

/**
 * One read of a DiskCache entry: streams on its values as they were when read, still readable if
 * the entry is replaced or removed meanwhile. Closing it closes them.
 */
public final class StreamEntry implements Closeable {
    private final InputStream[] streams;

    StreamEntry(InputStream... streams) {
        this.streams = streams;
    }

    public InputStream getInputStream(int index) {
        return streams[index];
    }

    @Override
    public void close() {
        for (InputStream stream : streams) {
            IoUtils.closeQuietly(stream);
        }
    }
}
