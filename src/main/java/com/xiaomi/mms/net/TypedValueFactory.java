package com.xiaomi.mms.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

/**
 * Base of the app's plain HTTP requests: one URL, opened on connect, its whole body read by
 * readContent. Subclasses give the method and may adjust the connection in prepareConnection.
 */
abstract class TypedValueFactory implements HttpConnection {
    private final String url;
    private HttpURLConnection connection;

    protected TypedValueFactory(String url) {
        this.url = url;
    }

    protected HttpURLConnection getConnection() {
        return connection;
    }

    public abstract String getMethod();

    protected void prepareConnection() throws ProtocolException {
        connection.setRequestMethod(getMethod());
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(15000);
        connection.setDoInput(true);
        connection.setDoOutput(true);
    }

    @Override
    public void connect() throws IOException {
        connection = (HttpURLConnection) new URL(url).openConnection();
        prepareConnection();
        connection.connect();
    }

    @Override
    public byte[] readContent() throws IOException {
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("server answered " + connection.getResponseCode());
        }
        InputStream in = connection.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    @Override
    public void close() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }
}
