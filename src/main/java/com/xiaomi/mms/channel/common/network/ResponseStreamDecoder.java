package com.xiaomi.mms.channel.common.network;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * The body of an upload reply as the server sends it.
 */
final class ResponseStreamDecoder extends FilterInputStream {
    ResponseStreamDecoder(InputStream in) {
        super(in);
    }
}
