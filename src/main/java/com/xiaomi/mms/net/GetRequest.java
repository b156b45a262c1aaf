/*
 * Reports GET as its method and, after the superclass prepares the connection, turns output off
 * because a GET sends no request body.
 */
package com.xiaomi.mms.net;

import java.net.ProtocolException;

class GetRequest extends TypedValueFactory {
    protected GetRequest(String url) {
        super(url);
    }

    @Override
    protected void prepareConnection() throws ProtocolException {
        super.prepareConnection();
        getConnection().setDoOutput(false);
    }

    @Override
    public String getMethod() {
        return "GET";
    }
}
