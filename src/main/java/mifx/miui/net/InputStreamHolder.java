package mifx.miui.net;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

import app.util.IoUtils;

/**
 * A reply whose body is left to the caller as a stream; closeStream ends the connection.
 */
public class InputStreamHolder {
    private final HttpURLConnection connection;
    private final InputStream stream;
    private final Map<String, String> headers;

    InputStreamHolder(HttpURLConnection connection, InputStream stream, Map<String, String> headers) {
        this.connection = connection;
        this.stream = stream;
        this.headers = headers;
    }

    public InputStream getStream() {
        return stream;
    }

    public String getHeader(String name) {
        return headers.get(name);
    }

    public void closeStream() {
        IoUtils.closeQuietly(stream);
        connection.disconnect();
    }
}
