/*
 * Connection contract: connect, read the response as bytes, then close. close declares no checked
 * exception, so it can run in a finally block.
 */
package com.xiaomi.mms.net;

import java.io.Closeable;
import java.io.IOException;

public interface HttpConnection extends Closeable {
    @Override
    void close();

    void connect() throws IOException;

    byte[] readContent() throws IOException;
}
