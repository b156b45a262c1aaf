package com.xiaomi.mms.net;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ProtocolException;

/**
 * A POST of one body of the given content type.
 */
class PostRequest extends TypedValueFactory {
    private final String contentType;
    private final byte[] body;

    PostRequest(String url, String contentType, byte[] body) {
        super(url);
        this.contentType = contentType;
        this.body = body;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    protected void prepareConnection() throws ProtocolException {
        super.prepareConnection();
        getConnection().setRequestProperty("Content-Type", contentType);
    }

    @Override
    public void connect() throws IOException {
        super.connect();
        OutputStream out = getConnection().getOutputStream();
        try {
            out.write(body);
        } finally {
            out.close();
        }
    }
}
